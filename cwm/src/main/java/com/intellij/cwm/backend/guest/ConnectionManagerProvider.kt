/*
 * Hands out the connection manager it was built with; getInstance fetches the provider as a
 * service of the given project.
 */
package com.intellij.cwm.backend.guest

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Hands out the project's connection manager. */
class ConnectionManagerProvider(private val connectionManager: Any) {
  fun getConnectionManager(): Any = connectionManager

  companion object {
    fun getInstance(project: Project): ConnectionManagerProvider = project.service()
  }
}
