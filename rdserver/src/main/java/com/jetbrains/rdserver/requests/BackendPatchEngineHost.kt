package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.ConcurrentHashMap

/** The coroutine scope in which a client's session runs its patch engine work. */
class BackendPatchEngineHost private constructor(val session: ClientAppSession) {
  val scope: CoroutineScope = CoroutineScope(SupervisorJob())

  companion object {
    private val hosts = ConcurrentHashMap<ClientAppSession, BackendPatchEngineHost>()

    fun getInstance(session: ClientAppSession): BackendPatchEngineHost = hosts.computeIfAbsent(session) { BackendPatchEngineHost(it) }
  }
}
