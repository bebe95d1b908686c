package com.intellij.platform.split.connection.handshake

import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.platform.split.connection.handshake.protocol.frames.Frame

// The state of a connection while it is set up and after: connecting, then connected, and at last failed, cancelled or disconnected.
sealed class Bootstrap {
  override fun toString(): String = javaClass.simpleName
}

object ConnectingState : Bootstrap()

object DisconnectedState : Bootstrap()

open class FailedState(val error: Throwable?) : Bootstrap() {
  override fun toString(): String = "FailedState($error)"
}

/** Cancelled; it is also the frame that tells the peer so. */
class CancelledState : Bootstrap(), Frame

/** Failed because the host declined the connection. */
class DeclinedState(val reason: ConnectionDeclineReason) : FailedState(null) {
  override fun toString(): String = "DeclinedState($reason)"
}
