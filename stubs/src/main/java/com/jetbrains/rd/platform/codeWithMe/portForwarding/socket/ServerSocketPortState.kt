// Stand-in for the platform's state of a forwarded port's server socket: not assigned yet, assigned to a port, or failed with a reason.
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

sealed class ServerSocketPortState {
  object NotAssigned : ServerSocketPortState()
  data class Assigned(val port: Int) : ServerSocketPortState()
  data class FailedToAssign(val reason: String?) : ServerSocketPortState()
}
