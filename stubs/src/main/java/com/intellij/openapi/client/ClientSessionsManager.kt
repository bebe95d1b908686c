// Stand-in for the IDE platform's client sessions manager: the app and project sessions created so far, looked up by project and kind.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

object ClientSessionsManager {
  private val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()

  internal fun addProjectSession(session: ClientProjectSession) { projectSessions += session }
  private val appSessions = CopyOnWriteArrayList<ClientAppSession>()

  internal fun addAppSession(session: ClientAppSession) { appSessions += session }
  internal fun removeAppSession(session: ClientAppSession) { appSessions -= session }

  /** The application session of a client (the latest one created). */
  @JvmStatic fun getAppSession(clientId: com.intellij.codeWithMe.ClientId): ClientAppSession? = appSessions.lastOrNull { it.clientId == clientId }

  /** The project sessions of a client. */
  @JvmStatic fun getProjectSessions(clientId: com.intellij.codeWithMe.ClientId): List<ClientProjectSession> = projectSessions.filter { it.clientId == clientId }

  @JvmStatic fun getAppSessions(kind: ClientKind): List<ClientAppSession> = appSessions.filter { kind.matches(it.clientId) }

  @JvmStatic fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    projectSessions.filter { it.project == project && kind.matches(it.clientId) }
}
