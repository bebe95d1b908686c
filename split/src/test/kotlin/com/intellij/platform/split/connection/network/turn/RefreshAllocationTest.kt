/*
 * Feeds refresh responses built by MessageFactory to the refresh requests of a TurnClient whose
 * clock always reads 1000 ms. It checks the stored lifetime, its expiry and the error path.
 */
package com.intellij.platform.split.connection.network.turn

import kotlinx.coroutines.runBlocking
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.message.MessageFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class RefreshAllocationTest {
  @Test
  fun refreshResponsesUpdateTheAllocationLifetime() = runBlocking {
    val client = TurnClient(clock = { 1_000L })
    val response = MessageFactory.createRefreshResponse(600)
    assertSame(response, RefreshAllocationRequest(client)(response))
    assertEquals(10.minutes, client.allocationLifetime)
    // 600 s is 600000 ms, added to the clock's 1000 ms.
    assertEquals(601_000L, client.allocationExpiresAt)
    RefreshWithNonceRequest(client)(MessageFactory.createRefreshResponse(30))
    assertEquals(30.seconds, client.allocationLifetime)
    assertThrows<TurnError> { runBlocking { RefreshAllocationRequest(client)(MessageFactory.createRefreshErrorResponse(ErrorCodeAttribute.STALE_NONCE)) } }
    // Makes the test body return Unit rather than the exception from assertThrows, because JUnit
    // runs only void test methods.
    Unit
  }
}
