package com.intellij.platform.split.connection.handshake.protocol.frames

/** Tells the peer the number of the last frame received. */
class AckFrame private constructor(val receivedFrameNumber: Int) : IncomingFrame() {
  companion object {
    fun of(receivedFrameNumber: Int): AckFrame = AckFrame(receivedFrameNumber)
  }
}
