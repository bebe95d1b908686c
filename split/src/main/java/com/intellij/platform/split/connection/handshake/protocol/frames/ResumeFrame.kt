package com.intellij.platform.split.connection.handshake.protocol.frames

/** The peer's answer to an acknowledgement: the number of the last frame it confirms. */
class ResumeFrame(private val confirmedFrameNumber: Int) : IncomingFrame() {
  fun confirmedFrameNumber(): Int = confirmedFrameNumber
}
