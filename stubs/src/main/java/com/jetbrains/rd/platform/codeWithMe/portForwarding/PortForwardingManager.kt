// Stand-in for the platform's port forwarding manager: the forwarded ports, and the error thrown for a port forwarded twice.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface PortForwardingManager {
  fun isPortForwardingEnabled(): Boolean
  fun removePort(port: ForwardedPort): Boolean
  fun getPorts(label: String): List<ForwardedPort>
  fun getPorts(): List<ForwardedPort>
  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}

class PortAlreadyForwardedException(message: String, val existingPort: ForwardedPort) : Exception(message)
