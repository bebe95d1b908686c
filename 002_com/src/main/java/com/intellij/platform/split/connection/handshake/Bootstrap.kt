package com.intellij.platform.split.connection.handshake

// The state of a connection while it is set up and after: connecting, then connected, and at last failed, cancelled or disconnected.
sealed class Bootstrap {
  override fun toString(): String = javaClass.simpleName
}

object ConnectingState : Bootstrap()

object DisconnectedState : Bootstrap()

class FailedState(val error: Throwable?) : Bootstrap() {
  override fun toString(): String = "FailedState($error)"
}

class CancelledState : Bootstrap()
