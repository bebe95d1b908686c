/*
 * Keeps entries only in memory, with one mutex serializing every put, get, remove, entries
 * snapshot and clear. Low memory notifications feed a shared flow, which a coroutine in the given
 * scope debounces before clearing the whole map. When the scope's job completes, the watcher is
 * stopped.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InMemoryPersistentManagedCache<K : Any, V : Any>(scope: CoroutineScope) : ManagedCache<K, V> {
  private val map: LRUCache<K, V> = LRUCache()
  private val lock: Mutex = Mutex()

  /**
   * Replay of one with DROP_OLDEST lets tryEmit always succeed, so a burst of requests collapses
   * into one pending request.
   */
  private val clearRequests = MutableSharedFlow<Unit>(
    replay = 1,
    extraBufferCapacity = 0,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )

  init {
    // Low memory notifications request a cache clear; bursts are debounced.
    val lowMemoryWatcher = LowMemoryWatcher.register {
      clearRequests.tryEmit(Unit)
    }
    scope.launch {
      clearRequests
        .debounce { 100L }
        .collectLatest {
          lock.withLock { map.clear() }
        }
    }
    scope.coroutineContext.job.invokeOnCompletion { lowMemoryWatcher.stop() }
  }

  override suspend fun put(key: K, value: V) {
    lock.withLock { map.put(key, value) }
  }

  override suspend fun get(key: K): V? {
    return lock.withLock { map.get(key) }
  }

  override suspend fun remove(key: K) {
    lock.withLock { map.remove(key) }
  }

  /**
   * Entries are copied into a list under the lock, so the returned flow emits outside the lock.
   */
  override suspend fun entries(): Flow<Pair<K, V>> = lock
    .withLock { map.entries.map { (k, v) -> k to v } }
    .asFlow()
}
