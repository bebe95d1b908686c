package com.jetbrains.rdserver.heartbeat

import com.intellij.platform.split.connection.d.d.ConnectionTimer
import com.intellij.platform.split.connection.d.d.ConnectionTimers

/**
 * Timers of the connection heartbeat and the setters for their periods.
 */
interface HeartbeatTimers : ConnectionTimers {
    val pingTimer: ConnectionTimer

    val idleTimer: ConnectionTimer

    val retryTimer: ConnectionTimer

    /**
     * Durations are plain Long values; this interface does not fix their unit.
     */
    fun setPingInterval(duration: Long)

    fun setIdleTimeout(duration: Long)

    fun setRetryDelay(duration: Long)
}
