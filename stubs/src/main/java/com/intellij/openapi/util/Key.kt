// Stand-in for the IDE platform's typed user-data key: a named key compared by identity.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T> create(name: String): Key<T> = Key(name)
  }
}
