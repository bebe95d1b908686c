package com.intellij.platform.split.connection.d.d

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Connection settings; [d] is how long one connection attempt may take. [g] gives the settings in force.
 */
class D private constructor(private val timeout: Duration) {
  fun d(): Duration = timeout

  object g {
    fun g(): D = D(30.seconds)
  }
}
