package com.intellij.platform.split.connection.config.delays

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The delays of the connection. */
object ConnectionDelaySettings {
  class Delay(private val duration: Duration) {
    fun value(): Duration = duration
  }

  /** How long a connection's coroutines get to finish once its lifetime ends. */
  fun terminationTimeout(): Delay = Delay(5.seconds)
}
