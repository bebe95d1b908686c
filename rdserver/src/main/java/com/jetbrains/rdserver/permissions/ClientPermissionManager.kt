package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession
import java.util.concurrent.ConcurrentHashMap

/** What a client may do in a project: the host may write files, a guest only once it is given write access. */
class ClientPermissionManager private constructor(private val session: ClientProjectSession) {
  @Volatile var fileWriteAccess: Boolean = session.isLocal

  fun hasFileWriteAccess(): Boolean = fileWriteAccess

  companion object {
    private val managers = ConcurrentHashMap<ClientProjectSession, ClientPermissionManager>()

    fun getInstance(session: ClientProjectSession): ClientPermissionManager = managers.computeIfAbsent(session) { ClientPermissionManager(it) }
  }
}
