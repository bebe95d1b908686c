// Stand-in for the rd framework's addUnique: adds an item that must not be there yet, and removes it when the lifetime ends.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, item: T) {
  require(item !in this) { "already added: $item" }
  add(item)
  lifetime.onTermination { remove(item) }
}

fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(key !in this) { "already added: $key" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
