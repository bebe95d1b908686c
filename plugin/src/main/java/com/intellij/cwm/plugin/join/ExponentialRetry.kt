package com.intellij.cwm.plugin.join

import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException

private const val FIRST_RETRY_DELAY_MS = 1000.0

/** Runs [action] up to [attempts] times until it succeeds, waiting [factor] times longer before each further attempt. */
suspend fun <T> withExponentialRetry(factor: Double, attempts: Int, action: suspend () -> T): T {
  var delayMs = FIRST_RETRY_DELAY_MS
  repeat(attempts - 1) {
    try {
      return action()
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      delay(delayMs.toLong())
      delayMs *= factor
    }
  }
  return action()
}
