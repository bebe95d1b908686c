// Stand-in for the IDE platform's multi-map: each key holds a collection of values.
package com.intellij.util.containers

class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableCollection<V>>()

  fun putValue(key: K, value: V) { map.getOrPut(key) { ArrayList() }.add(value) }

  operator fun get(key: K): Collection<V> = map[key]?.toList() ?: emptyList()

  fun remove(key: K, value: V): Boolean {
    val values = map[key] ?: return false
    val removed = values.remove(value)
    if (values.isEmpty()) map.remove(key)
    return removed
  }

  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries.toSet()
}
