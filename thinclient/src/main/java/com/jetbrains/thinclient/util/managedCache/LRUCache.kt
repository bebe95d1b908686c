package com.jetbrains.thinclient.util.managedCache

/** A map that keeps its entries in access order and drops the least recently used one once it holds more than [maxSize]. */
internal class LRUCache<K, V>(private val maxSize: Int = 1024) : LinkedHashMap<K, V>(16, 0.75f, true) {
  override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
}
