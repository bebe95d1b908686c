// Stand-in for the rd framework's statics: a stack of values per type; push adds one until the returned handle is closed.
package com.jetbrains.rd.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

class Statics<T : Any> private constructor() {
  private val stack = CopyOnWriteArrayList<T>()

  fun push(value: T): AutoCloseable {
    stack += value
    return AutoCloseable { stack.remove(value) }
  }

  companion object {
    private val byType = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = byType.getOrPut(type) { Statics<T>() } as Statics<T>
  }
}
