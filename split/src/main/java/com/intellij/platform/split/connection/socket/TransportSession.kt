package com.intellij.platform.split.connection.socket

import com.intellij.platform.split.connection.handshake.protocol.frames.Frame
import com.intellij.platform.split.connection.handshake.protocol.frames.IncomingFrame

/** A transport's session: sends frames and receives the peer's. */
interface TransportSession {
  fun isConnected(): Boolean

  suspend fun receive(): IncomingFrame

  fun send(frame: Frame)
}
