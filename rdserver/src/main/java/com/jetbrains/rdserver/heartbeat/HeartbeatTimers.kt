package com.jetbrains.rdserver.heartbeat

import com.intellij.platform.split.connection.d.d.R
import com.intellij.platform.split.connection.d.d.i

/**
 * Timers of the connection heartbeat and the setters for their periods.
 */
interface HeartbeatTimers : R {
    val pingTimer: i

    val idleTimer: i

    val retryTimer: i

    /**
     * Durations are plain Long values; this interface does not fix their unit.
     */
    fun setPingInterval(duration: Long)

    fun setIdleTimeout(duration: Long)

    fun setRetryDelay(duration: Long)
}
