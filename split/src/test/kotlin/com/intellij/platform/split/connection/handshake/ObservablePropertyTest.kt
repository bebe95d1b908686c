/*
 * Drives an ObservableProperty through set, updateValueThen, updateValue and reset. It checks that
 * its advise callback, its change signal and its flow all saw the same sequence of states, and
 * that the refused transition is absent.
 */
package com.intellij.platform.split.connection.handshake

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ObservablePropertyTest {
  @Test
  fun acceptsOnlyAllowedTransitions() = runBlocking {
    val property = ObservableProperty()
    val advised = mutableListOf<Bootstrap>()
    val changes = mutableListOf<Bootstrap>()
    val flowed = mutableListOf<Bootstrap>()
    property.advise(Lifetime.Eternal) { advised += it }
    property.change.advise(Lifetime.Eternal) { changes += it }
    val collector = launch { property.asFlow().collect { flowed += it } }
    // Spins until the collector has received the current value, so the flow is subscribed before
    // any state changes.
    while (flowed.isEmpty()) yield()

    property.set(ConnectedState)
    var ran = false
    property.updateValueThen(DisconnectedState) { ran = true }
    assertTrue(ran)
    // From DisconnectedState the move to FailedState is refused, and updateValue returns false.
    assertFalse(property.updateValue(FailedState(null)))
    property.reset()
    assertTrue(property.updateValue(CancelledState()))
    while (flowed.size < 4) yield()
    collector.cancel()

    assertEquals(listOf(ConnectingState, ConnectedState, DisconnectedState), advised.take(3))
    // The change signal skips the value that advise delivers at once on subscription, so it equals
    // the advised list without its first entry.
    assertEquals(advised.drop(1), changes)
    assertEquals(advised, flowed)
    assertTrue(property.value is CancelledState)
  }
}
