// Stand-in for the platform's per-client port forwarding manager: the ports forwarded for one client's session.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PerClientPortForwardingManager {
  val ports: MutableList<ForwardedPort> = CopyOnWriteArrayList()

  companion object {
    private val managers = ConcurrentHashMap<ClientAppSession, PerClientPortForwardingManager>()

    @JvmStatic fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = managers.getOrPut(session) { PerClientPortForwardingManager() }
  }
}
