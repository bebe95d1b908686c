// Stand-in for the platform's port forwarding result: the created port or the reason it was not created.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult()

  class PortAlreadyForwarded(val portNumber: Int) : Error("port $portNumber is already forwarded")

  class CyclicForwardingError(val portNumber: Int) : Error("forwarding port $portNumber would make a cycle")

  class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : Error("port $portNumber is out of $validRange")

  class DeclinedByUsers(val portNumber: Int) : Error("forwarding of port $portNumber was declined")
}
