package com.intellij.platform.split.connection.buffering

import com.intellij.platform.split.connection.transport.buffering.frame.Frame
import com.intellij.platform.split.connection.transport.buffering.frame.IncomingFrame
import com.jetbrains.rd.util.lifetime.Lifetime

/** Exchanges frames with the peer: reads them, or hands them to subscribers, and writes them. */
interface FrameTransport {
  val name: String

  fun close()

  suspend fun readFrame(): IncomingFrame

  fun startReading()

  fun subscribeFrames(lifetime: Lifetime, filter: (Frame) -> Boolean, handler: (Frame) -> Unit)

  fun subscribeErrors(lifetime: Lifetime, handler: (Throwable) -> Unit)

  fun writeFrame(frame: Frame)
}
