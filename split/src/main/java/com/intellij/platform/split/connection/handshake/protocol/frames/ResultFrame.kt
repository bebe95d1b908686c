package com.intellij.platform.split.connection.handshake.protocol.frames

import com.intellij.platform.split.connection.handshake.HandshakeResult

/** Tells the peer the result of its handshake, with a payload. */
class ResultFrame(val result: HandshakeResult, val payload: ByteArray) : Frame {
  override fun toString(): String = "ResultFrame($result, ${payload.size} bytes)"
}
