package com.intellij.platform.split.connection.transport.buffering.frame

import java.nio.ByteBuffer

/** Turns the payload of a frame read from the wire into a frame. */
object FrameCodec {
  fun decode(buffer: ByteBuffer): Frame = IncomingFrame(ByteBuffer.allocate(buffer.remaining()).put(buffer).flip())
}
