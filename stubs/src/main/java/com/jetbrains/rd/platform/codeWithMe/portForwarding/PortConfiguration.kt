// Stand-in for the platform's port configurations (URL exposure or TCP forwarding, global or per client) and the predicates on them.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }

interface PortConfiguration {
  interface UrlExposure : PortConfiguration {
    val exposedUrl: String
  }

  interface TcpForwarding : PortConfiguration {
    val type: PortDirectionType
    val isPerClient: Boolean
  }
}

fun isGlobalForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.TcpForwarding && !configuration.isPerClient

fun isPerClientDirectForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.TcpForwarding && configuration.isPerClient && configuration.type == PortDirectionType.DIRECT

fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  configuration is PortConfiguration.TcpForwarding && configuration.isPerClient && configuration.type == PortDirectionType.REVERSED

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.UrlExposure

@JvmName("isGlobalForwardedPortExt")
fun PortConfiguration.isGlobalForwardedPort(): Boolean = isGlobalForwardedPort(this)

@JvmName("isPerClientDirectForwardedPortExt")
fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean = isPerClientDirectForwardedPort(this)

@JvmName("isPerClientReversedForwardedPortExt")
fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean = isPerClientReversedForwardedPort(this)

@JvmName("isExposedPortExt")
fun PortConfiguration.isExposedPort(): Boolean = isExposedPort(this)
