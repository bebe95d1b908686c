/*
 * Fills a registry with entries of different sizes and lifetimes, then runs TimedWaitLambda and
 * TimedWaitAltLambda on it for about 100 ms. It then checks which keys remain.
 */
package com.intellij.platform.split.connection.registry

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

class WireRegistryTest {
  @Test
  fun loopsEvictOversizedAndStaleEntries() = runBlocking {
    val lifetime = LifetimeDefinition()
    val registry = WireRegistry(lifetime, 5.milliseconds, maxEntrySize = 8)
    registry.put("small", ByteArray(4), 1.hours)
    registry.put("large", ByteArray(64), 1.hours)
    registry.put("stale", ByteArray(4), 1.milliseconds)
    // Eight bytes equals maxEntrySize, and evictOversized drops only larger entries, so this entry
    // stays.
    registry.put("fresh", ByteArray(8), 1.hours)
    val loops = listOf(launch { TimedWaitLambda(registry)(this) }, launch { TimedWaitAltLambda(registry)(this) })
    delay(100)
    // Ending the lifetime lets the loops finish, and join waits for them before the keys are read.
    lifetime.terminate()
    loops.forEach { it.join() }
    assertEquals(setOf("fresh", "small"), registry.keys)
  }
}
