/*
 * Counts the guest client sessions open on the project, asking the client sessions manager again
 * on every call.
 */
package com.intellij.cwm.backend.guest

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project

/** Counts the guests in the project. */
class GuestCountService(private val project: Project) {
  fun getCurrentGuestCount(): Int = ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).size
}
