package com.intellij.platform.split.connection.config.settings.delays

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The delays of opening sessions. */
object ConnectionDelaySettings {
  class Delay(val value: Duration)

  /** How long to wait for the first session to open. */
  fun timeout(): Delay = Delay(30.seconds)

  /** How long a new session gets to answer a ping. */
  fun aliveCheckTimeout(): Delay = Delay(5.seconds)
}
