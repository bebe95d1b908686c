package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.socket.TransportSession

/** A session opened over one transport. */
interface Session {
  val name: String

  fun transportSession(): TransportSession

  val endpoint: Endpoint

  /** The session's end of the connection: the bytes written before the handshake finished. */
  interface Endpoint {
    fun drainPending(): List<ByteArray>
    fun dispose()
  }
}
