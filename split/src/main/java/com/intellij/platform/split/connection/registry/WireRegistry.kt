package com.intellij.platform.split.connection.registry

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration

/**
 * Entries kept for the wire, each with its size and the time its lifetime ends; while the registry's [lifetime] lasts,
 * eviction loops drop, at each [interval], the entries larger than [maxEntrySize] and those whose lifetime has ended.
 */
class WireRegistry(
  private val lifetime: Lifetime,
  private val interval: Duration,
  private val maxEntrySize: Int,
  private val clock: () -> Long = System::currentTimeMillis,
) {
  private class Entry(val data: ByteArray, val endsAt: Long)

  private val entries = ConcurrentHashMap<String, Entry>()

  val keys: Set<String> get() = entries.keys.toSortedSet()

  fun put(key: String, data: ByteArray, entryLifetime: Duration) {
    entries[key] = Entry(data, clock() + entryLifetime.inWholeMilliseconds)
  }

  fun get(key: String): ByteArray? = entries[key]?.data

  /** Removes the entries larger than the maximum size; gives their keys. */
  fun evictOversized(): List<String> = evictIf { it.data.size > maxEntrySize }

  /** Removes the entries whose lifetime has ended; gives their keys. */
  fun evictStale(): List<String> = clock().let { now -> evictIf { it.endsAt <= now } }

  private fun evictIf(predicate: (Entry) -> Boolean): List<String> =
    entries.entries.filter { predicate(it.value) }.mapNotNull { (key, entry) -> key.takeIf { entries.remove(key, entry) } }

  companion object {
    /** An outside store that keeps the entries and evicts them itself; with none set, the registry's loops evict. */
    @Volatile
    var storage: Any? = null

    fun getLifetimeOf(registry: WireRegistry): Lifetime = registry.lifetime

    fun intervalOf(registry: WireRegistry): Duration = registry.interval

    suspend fun runEvictOversizedLoop(registry: WireRegistry, lifetime: Lifetime, interval: Duration) {
      while (lifetime.isAlive) {
        delay(interval)
        if (lifetime.isAlive) registry.evictOversized()
      }
    }

    suspend fun runEvictStaleLoop(registry: WireRegistry, lifetime: Lifetime, interval: Duration) {
      while (lifetime.isAlive) {
        delay(interval)
        if (lifetime.isAlive) registry.evictStale()
      }
    }
  }
}
