package com.intellij.platform.split.connection.transport.buffering.frame

import java.nio.ByteBuffer

/** A frame of the buffered transport, with its payload. */
open class Frame(val currentUserData: ByteBuffer) {
  override fun toString(): String = "${javaClass.simpleName}(${currentUserData.limit()} bytes)"
}

/** A frame that carries the peer's data. */
class IncomingFrame(data: ByteBuffer) : Frame(data)

/** A frame that the transport exchanges for itself. */
class ControlMessage(data: ByteBuffer) : Frame(data)
