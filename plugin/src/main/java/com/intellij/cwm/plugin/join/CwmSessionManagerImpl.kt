package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

/** The project's session manager: a client is disconnected by ending its session; [guestLimit] guests may have sessions at a time. */
class CwmSessionManagerImpl(private val guestLimit: Int = Int.MAX_VALUE) : CwmSessionManager {
  override fun isAtConcurrentGuestLimit(project: Project): Boolean =
    ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).size >= guestLimit

  override fun disconnectClient(session: ClientSession, reason: GuestTerminationReasonsData) = Disposer.dispose(session)
}
