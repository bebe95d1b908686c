// Stand-in for the IDE platform's client id: a value naming the local or a remote client, and the client the current thread works for.
package com.intellij.codeWithMe

import kotlinx.coroutines.asContextElement

data class ClientId(val value: String) {
  companion object {
    @JvmStatic val localId: ClientId = ClientId("Host")
    internal val currentId: ThreadLocal<ClientId> = ThreadLocal.withInitial { localId }

    @JvmStatic val current: ClientId get() = currentId.get()
    @JvmStatic val currentOrNull: ClientId? get() = currentId.get()

    @JvmStatic fun coroutineContext(): kotlin.coroutines.CoroutineContext = currentId.asContextElement(current)

    @JvmStatic fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val before = currentId.get()
      currentId.set(clientId)
      try { return action() } finally { currentId.set(before) }
    }
  }
}
