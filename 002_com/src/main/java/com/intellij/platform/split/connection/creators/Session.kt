package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.socket.TransportSession

/** A session opened over one transport. */
interface Session {
  val name: String

  fun transportSession(): TransportSession
}
