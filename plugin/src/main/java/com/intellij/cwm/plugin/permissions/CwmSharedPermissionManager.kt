package com.intellij.cwm.plugin.permissions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The permissions of the clients in a shared project; a client without an entry has none. */
class CwmSharedPermissionManager(private val clientPermissions: Map<ClientId, CwmClientPermissionModel>) {
  fun getClientPermissionModel(session: ClientSession): CwmClientPermissionModel =
    clientPermissions[session.clientId] ?: CwmClientPermissionModel(emptyMap())

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.service()
  }
}
