// Stand-in for the IDE platform's project session: the session of one client in one project, with the client's application session; it is listed by ClientSessionsManager once created.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

open class ClientProjectSession(clientId: ClientId, val project: Project) : ClientSession(clientId) {
  init { ClientSessionsManager.addProjectSession(this) }

  /** The client's application session (made on first use if the client has none). */
  val appSession: ClientAppSession get() = synchronized(ClientSessionsManager) { ClientSessionsManager.getAppSession(clientId) ?: ClientAppSession(clientId) }
}
