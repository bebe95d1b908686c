package com.intellij.platform.split.connection.d.d

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Connection settings; [timeout] is how long one connection attempt may take. [Current] gives the settings in force.
 */
class ConnectionAttemptSettings private constructor(private val timeout: Duration) {
  fun timeout(): Duration = timeout

  object Current {
    fun get(): ConnectionAttemptSettings = ConnectionAttemptSettings(30.seconds)
  }
}
