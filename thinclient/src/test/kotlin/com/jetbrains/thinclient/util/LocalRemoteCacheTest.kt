/*
 * Checks LocalRemoteCache, which puts a typed local ManagedCache in front of a byte-array remote
 * one and converts keys and values with DataExternalizer. Each step relies on the state left by
 * the step before: entries after construction, then put, get falling back to remote, and remove.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import java.io.DataInput
import java.io.DataOutput
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LocalRemoteCacheTest {
  /**
   * keyOf picks the map key, so a remote cache can key by toList() and compare byte arrays by
   * content rather than identity.
   */
  private class MapCache<K, V>(private val keyOf: (K) -> Any) : ManagedCache<K, V> {
    /**
     * LinkedHashMap keeps insertion order, so entries() returns a fixed order.
     */
    val map = LinkedHashMap<Any, Pair<K, V>>()
    override suspend fun put(key: K, value: V) { map[keyOf(key)] = key to value }
    override suspend fun get(key: K): V? = map[keyOf(key)]?.second
    override suspend fun remove(key: K) { map.remove(keyOf(key)) }
    override suspend fun entries() = map.values.toList().asFlow()
  }

  private object Utf : DataExternalizer<String> {
    override fun save(out: DataOutput, value: String) = out.writeUTF(value)
    override fun read(`in`: DataInput): String = `in`.readUTF()
  }

  /**
   * Encodes with the same Utf externalizer the cache uses, so these bytes match what the cache
   * writes and reads.
   */
  private fun bytes(s: String) = java.io.ByteArrayOutputStream().also { Utf.save(java.io.DataOutputStream(it), s) }.toByteArray()

  @Test
  fun `copies missing remote entries, writes both tiers, reads local then remote, removes from both`() = runBlocking {
    val local = MapCache<String, String> { it }
    val remote = MapCache<ByteArray, ByteArray> { it.toList() }
    local.put("a", "local-a")
    remote.put(bytes("a"), bytes("remote-a"))
    remote.put(bytes("b"), bytes("remote-b"))
    // coroutineScope waits for coroutines launched in its scope, so any copying started at
    // construction has finished before the assertion; "a" keeps its local value and "b" comes from
    // remote.
    val cache = coroutineScope { LocalRemoteCache(local, remote, Utf, Utf, this) }
    assertEquals(listOf("a" to "local-a", "b" to "remote-b"), cache.entries().toList())

    cache.put("c", "new-c")
    assertEquals("new-c", local.get("c"))
    assertEquals(bytes("new-c").toList(), remote.get(bytes("c"))?.toList())

    // Dropping "b" from local only makes get fall back to remote and decode its bytes.
    local.remove("b")
    assertEquals("remote-b", cache.get("b"))
    assertEquals("local-a", cache.get("a"))

    // remove clears both tiers, so neither cache returns "a" afterwards.
    cache.remove("a")
    assertNull(cache.get("a"))
    assertNull(remote.get(bytes("a")))
  }
}
