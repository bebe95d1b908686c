// Stand-in for the IDE platform's application session: the connection of one client to the application, over its rd protocol if it has one; listed by ClientSessionsManager until disposed.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.jetbrains.rd.framework.IProtocol

open class ClientAppSession(clientId: ClientId, val rdProtocol: IProtocol? = null) : ClientSession(clientId), Disposable {
  init { ClientSessionsManager.addAppSession(this) }

  val name: String get() = clientId.value
  val isOwner: Boolean get() = isLocal
  val isGuest: Boolean get() = isRemote && !isController

  @Volatile var isDisposed: Boolean = false
    private set

  override fun dispose() {
    isDisposed = true
    ClientSessionsManager.removeAppSession(this)
  }
}
