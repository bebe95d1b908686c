/*
 * Checks InMemoryPersistentManagedCache: entries ordered by recent use, removal, clearing after a
 * low-memory signal, and entries() returning one consistent snapshot while another coroutine keeps
 * putting. Each test gives the cache a scope with its own Job and cancels it at the end.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class InMemoryPersistentManagedCacheTest {
  @Test
  fun `keeps entries in recent-use order, removes them, and a low-memory signal clears it`() = runBlocking {
    // Job() has no parent, so runBlocking does not wait for this scope; it is cancelled explicitly
    // at the end.
    val scope = CoroutineScope(coroutineContext + Job())
    val cache = InMemoryPersistentManagedCache<String, Int>(scope)
    cache.put("a", 1); cache.put("b", 2); cache.put("c", 3)
    assertEquals(1, cache.get("a"))
    cache.remove("b")
    assertNull(cache.get("b"))
    // Trace: put a, b, c; reading a moves it last (b, c, a); removing b leaves c then a.
    assertEquals(listOf("c" to 3, "a" to 1), cache.entries().toList())

    LowMemoryWatcher.onLowMemorySignalReceived()
    // Clearing is not synchronous, so the test waits before reading.
    delay(500)
    assertEquals(emptyList<Pair<String, Int>>(), cache.entries().toList())
    scope.cancel()
  }

  @Test
  fun `entries read while another coroutine puts are one whole snapshot`() = runBlocking(Dispatchers.Default) {
    val scope = CoroutineScope(coroutineContext + Job())
    val cache = InMemoryPersistentManagedCache<Int, Int>(scope)
    repeat(1024) { cache.put(it, it) }
    val writer = launch { var i = 1024; while (isActive) { cache.put(i, i); i++ } }
    repeat(2000) {
      val keys = cache.entries().toList().map { it.first }
      // Keys start at 0..1023 and the writer only appends larger keys, so any whole snapshot is
      // one unbroken run; a gap, e.g. 0..1100 then 1102, would fail.
      assertEquals(keys.indices.map { keys.first() + it }, keys)
    }
    writer.cancel()
    scope.cancel()
  }
}
