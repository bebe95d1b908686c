package com.jetbrains.rdserver.ports

/** Default ports of the hosts; 0 lets the system pick a free port. */
object PortDefaults {
  val RemoteDevUnattended: PortProvider = FixedPortNumber(0)
}
