// Stand-in for the IDE platform's client id: a value naming the local or a remote client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic val localId: ClientId = ClientId("Host")
  }
}
