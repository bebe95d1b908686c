package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType

/** The port number a client would like its side of a per-client port to get. */
class PerClientPortAttributes(val preferredPortNumber: Int)

/** A port forwarded from the host to one client. */
class PerClientTcpForwardingConfigurationImpl(val attributes: PerClientPortAttributes) : PortConfiguration.TcpForwarding {
  override val type: PortDirectionType get() = PortDirectionType.DIRECT
  override val isPerClient: Boolean get() = true
}

/** A port forwarded from one client back to the host. */
class PerClientTcpReversedForwardingConfigurationImpl(val attributes: PerClientPortAttributes) : PortConfiguration.TcpForwarding {
  override val type: PortDirectionType get() = PortDirectionType.REVERSED
  override val isPerClient: Boolean get() = true
}
