package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.logger
import kotlin.time.Duration

/** A client of a TURN server; keeps the lifetime the server last granted its allocation and when that lifetime runs out. */
internal class TurnClient(private val clock: () -> Long = System::currentTimeMillis) {
  @Volatile
  var allocationLifetime: Duration = Duration.ZERO
    private set

  @Volatile
  var allocationExpiresAt: Long = 0
    private set

  fun updateAllocationLifetime(lifetime: Duration) {
    allocationLifetime = lifetime
    allocationExpiresAt = clock() + lifetime.inWholeMilliseconds
  }

  companion object {
    val logger = logger<TurnClient>()
  }
}
