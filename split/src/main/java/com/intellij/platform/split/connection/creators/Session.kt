package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.core.protocol.buffering.IncomingFrame
import com.intellij.platform.split.connection.core.protocol.buffering.PingResponse
import com.intellij.platform.split.connection.socket.TransportSession
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.function.Consumer

/** A session opened over one transport. */
interface Session {
  val name: String

  fun transportSession(): TransportSession

  val endpoint: Endpoint

  /** The creator's position among the registry's creators. */
  var index: Int
  val lifetime: LifetimeDefinition
  val id: ByteArray
  val sink: Consumer<IncomingFrame>

  suspend fun isAlive(): PingResponse

  /** The session's end of the connection: the bytes written before the handshake finished. */
  interface Endpoint {
    fun drainPending(): List<ByteArray>
    fun dispose()
  }
}
