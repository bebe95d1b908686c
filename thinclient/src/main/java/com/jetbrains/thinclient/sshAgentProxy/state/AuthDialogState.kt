package com.jetbrains.thinclient.sshAgentProxy.state

import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType

/** What the SSH access dialog edits: the connection parameters and for how long access is given. */
class AuthDialogState(
  val connectionParams: ConnectionParams = ConnectionParams(),
  var provideAccessType: ProvideAccessType = ProvideAccessType.Once,
) {
  /** The forwarding chosen, the key file given, and the key file found on this machine (if any). */
  class ConnectionParams(
    var forwardingType: ForwardingType = ForwardingType.LocalAgent,
    var specifiedKeyPath: String = "",
    val autodetectedKeyPath: String? = null,
  )
}
