// Stand-in for the IDE platform's client kinds: which sessions a lookup selects (here both are the sessions of clients other than the local one).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

enum class ClientKind {
  REMOTE, GUEST;

  fun matches(clientId: ClientId): Boolean = clientId != ClientId.localId
}
