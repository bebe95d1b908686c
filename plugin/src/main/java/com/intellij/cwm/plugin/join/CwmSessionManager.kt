package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project

interface CwmSessionManager {
  /**
   * Checks whether the limit for simultaneous guest connections is reached.
   */
  fun isAtConcurrentGuestLimit(project: Project): Boolean

  /**
   * Closes the connection for a given client.
   */
  fun disconnectClient(session: ClientSession, reason: GuestTerminationReasonsData)

  companion object {
    /**
     * @return [CwmSessionManager] instance
     */
    fun getInstance(project: Project): CwmSessionManager {
      return project.getService(CwmSessionManager::class.java)
             ?: throw serviceNotFoundError(project, CwmSessionManager::class.java)
    }
  }
}
