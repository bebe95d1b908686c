package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The project session of a remote client. */
class RemoteProjectSessionImpl(clientId: ClientId, project: Project) : ClientProjectSession(clientId, project) {
  /** Creates the session's services ahead of use in [scope]; the stand-in registry holds ready instances. */
  fun preloadServices(scope: CoroutineScope) {}
}
