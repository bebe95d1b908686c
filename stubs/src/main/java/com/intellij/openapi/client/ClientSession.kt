// Stand-in for the IDE platform's client session: the connection of one client, named by its client id.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

open class ClientSession(val clientId: ClientId) {
  val isLocal: Boolean get() = clientId == ClientId.localId
}
