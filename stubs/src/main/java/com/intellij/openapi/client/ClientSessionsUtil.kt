// Stand-in for the IDE platform's client sessions lookup: the session of the current client id, kept per component manager.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager
import java.util.concurrent.ConcurrentHashMap

object ClientSessionsUtil {
  private val sessions = ConcurrentHashMap<Pair<ComponentManager, ClientId>, ClientSession>()

  @JvmStatic fun getCurrentSession(owner: ComponentManager): ClientSession =
    sessions.getOrPut(owner to ClientId.current) { ClientSession(ClientId.current) }

  @JvmStatic fun forEachSession(owner: ComponentManager, kind: ClientKind, action: (ClientAppSession) -> Unit) =
    ClientSessionsManager.getAppSessions(kind).forEach { ClientId.withClientId(it.clientId) { action(it) } }
}
