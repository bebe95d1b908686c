// Stand-in for the IDE platform's data key: names one kind of data in a data context.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
