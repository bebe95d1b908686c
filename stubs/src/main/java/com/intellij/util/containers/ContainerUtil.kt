// Stand-in for the IDE platform's ContainerUtil: plain collection helpers.
package com.intellij.util.containers

import com.intellij.openapi.util.Condition

/**
 * Plain collection helpers; each filter or map call returns a new list.
 */
object ContainerUtil {
  @JvmStatic fun <T> filter(array: Array<T>, condition: Condition<in T>): List<T> = array.filter { condition.value(it) }
  @JvmStatic fun <T> filter(collection: Collection<T>, condition: Condition<in T>): List<T> = collection.filter { condition.value(it) }
  @JvmStatic fun <T> createConcurrentList(): MutableList<T> = java.util.concurrent.CopyOnWriteArrayList()
  @JvmStatic fun <T, V> map(collection: Collection<T>, mapping: java.util.function.Function<in T, out V>): List<V> = collection.map { mapping.apply(it) }
}
