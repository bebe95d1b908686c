package com.intellij.platform.split.connection.core.protocol.buffering

/** A frame that a session hands to its sink. */
open class IncomingFrame(val payload: ByteArray)

/** A session's answer to a ping. */
class PingResponse(private val alive: Boolean) {
  fun isAlive(): Boolean = alive
}

/** Turns a session's id bytes into the frame that introduces it. */
object FrameCodec {
  fun decode(bytes: ByteArray): IncomingFrame = IncomingFrame(bytes.copyOf())
}
