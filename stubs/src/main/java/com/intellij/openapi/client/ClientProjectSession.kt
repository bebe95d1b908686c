// Stand-in for the IDE platform's project session: the session of one client in one project; it is listed by ClientSessionsManager once created.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

open class ClientProjectSession(clientId: ClientId, val project: Project) : ClientSession(clientId) {
  init { ClientSessionsManager.addProjectSession(this) }
}
