package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.components.service
import com.jetbrains.rdserver.ports.PortProvider
import java.net.InetAddress

/** Keeps whether the host runs unattended and the address and port it was started with. */
class UnattendedModeManagerImpl {
  var isUnattendedMode: Boolean = false
    private set
  private var hostAddress: InetAddress? = null
  private var port: PortProvider? = null

  fun setUnattendedMode(value: Boolean) { isUnattendedMode = value }

  fun initUnattendedMode(hostAddress: InetAddress?, port: PortProvider) {
    this.hostAddress = hostAddress
    this.port = port
  }

  /** The direct link of a running host; none until a host listens. */
  fun remoteDevDirectLink(): String? = null

  companion object {
    var shouldTrustAllProjects: Boolean = false

    fun getInstance(): UnattendedModeManagerImpl = service()

    /** "true"/"1" and "false"/"0" (any case); null for anything else. */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
