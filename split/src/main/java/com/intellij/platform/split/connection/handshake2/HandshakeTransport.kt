/*
 * Starts a handshake over a given session with startHandshake and accepts protocol frames through
 * handleFrame.
 */
package com.intellij.platform.split.connection.handshake2

import com.intellij.platform.split.connection.creators.Session
import com.intellij.platform.split.connection.handshake.protocol.frames.Frame

/** The transport a handshake runs over. */
internal interface HandshakeTransport {
  suspend fun startHandshake(session: Session)
  fun handleFrame(frame: Frame)
}
