package com.intellij.platform.split.connection.handshake.protocol.frames

/** A frame of the connection protocol. */
interface Frame

/** A frame that goes to the peer as it is. */
open class IncomingFrame : Frame {
  override fun toString(): String = javaClass.simpleName
}

/** A frame that the connection exchanges for itself while connected. */
open class ControlMessage : Frame {
  override fun toString(): String = javaClass.simpleName
}
