// Stand-in for the IDE platform's client id coroutine element: a coroutine works for the client id it was given, on whatever thread it resumes.
package com.intellij.codeWithMe

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

private class ClientIdElement(val clientId: ClientId) : ThreadContextElement<ClientId> {
  companion object Key : CoroutineContext.Key<ClientIdElement>

  override val key: CoroutineContext.Key<*> get() = Key

  override fun updateThreadContext(context: CoroutineContext): ClientId =
    ClientId.currentId.get().also { ClientId.currentId.set(clientId) }

  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId) = ClientId.currentId.set(oldState)
}

fun ClientId.asContextElement(): CoroutineContext.Element = ClientIdElement(this)
