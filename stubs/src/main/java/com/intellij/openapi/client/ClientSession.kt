// Stand-in for the IDE platform's client session: the connection of one client, named by its client id, with its own services.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager

open class ClientSession(val clientId: ClientId) : ComponentManager() {
  val isLocal: Boolean get() = clientId == ClientId.localId
  val isRemote: Boolean get() = !isLocal
  val projectSessions: List<ClientProjectSession> get() = ClientSessionsManager.getProjectSessions(clientId)

  /** Whether this is the session of the client that controls the host (the IDE sets it when the controller connects). */
  @Volatile var isController: Boolean = false
}
