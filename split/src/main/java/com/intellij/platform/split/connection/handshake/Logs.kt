package com.intellij.platform.split.connection.handshake

import com.intellij.openapi.diagnostic.Logger

/** The logger of the frame connection. */
internal object Logs {
  private val logger = Logger.getInstance(FrameConnection::class.java)

  fun logger(): Logger = logger
}
