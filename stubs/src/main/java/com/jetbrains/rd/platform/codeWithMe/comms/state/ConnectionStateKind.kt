// Stand-in for the remote-development platform's connection states; a declined state carries the project's decline reason.
package com.jetbrains.rd.platform.codeWithMe.comms.state

sealed class ConnectionStateKind {
  object NotConnected : ConnectionStateKind()
  object Connecting : ConnectionStateKind()
  object Connected : ConnectionStateKind()
  class Declined(val reason: Any) : ConnectionStateKind()
  object Faulted : ConnectionStateKind()
  object Closed : ConnectionStateKind()
  class Terminated(val exitCode: Int, val reason: String?) : ConnectionStateKind() {
    val message: String? get() = reason
  }
}
