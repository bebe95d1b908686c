// Stand-in for the IDE platform's data sink and snapshot: a provider puts data (at once or lazily) under keys, read from a snapshot of what is known.
package com.intellij.openapi.actionSystem

interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)
  fun <T : Any> lazy(key: DataKey<T>, data: () -> T?)
}

interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}

interface DataContext
