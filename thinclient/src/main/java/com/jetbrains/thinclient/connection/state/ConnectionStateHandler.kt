/*
 * Holds a frontend connection's current state and the exit code it ended with as state flows that
 * observers collect. processConnectionState and notifyStateChanged just overwrite them, and
 * getConnectionCodeFor maps an exit code back to a ConnectionCode.
 */
package com.jetbrains.thinclient.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/** Keeps the state of a frontend's connection and the exit code it ended with. */
abstract class ConnectionStateHandler(protected val scope: CoroutineScope) {
  val state = MutableStateFlow<ConnectionStateKind>(ConnectionStateKind.NotConnected)
  /**
   * Null until notifyStateChanged sets it.
   */
  val exitCode = MutableStateFlow<Int?>(null)

  fun processConnectionState(newState: ConnectionStateKind) {
    state.value = newState
  }

  /**
   * Uses the code's ordinal: 1 gives CONNECTED, and a negative or out-of-range number gives
   * OTHERS.
   */
  fun getConnectionCodeFor(exitCode: Int): ConnectionCode = ConnectionCode.fromExitCode(exitCode)

  fun notifyStateChanged(exitCode: Int) {
    this.exitCode.value = exitCode
  }
}
