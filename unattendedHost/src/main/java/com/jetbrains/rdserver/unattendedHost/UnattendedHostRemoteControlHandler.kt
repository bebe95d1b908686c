package com.jetbrains.rdserver.unattendedHost

/** Remote control of an unattended host; holds the data of a port forwarded to it, if any. */
object UnattendedHostRemoteControlHandler {
  fun forwardedPortData(): String? = null
}
