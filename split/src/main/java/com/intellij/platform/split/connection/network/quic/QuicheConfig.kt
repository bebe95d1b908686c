package com.intellij.platform.split.connection.network.quic

import com.sun.jna.Memory
import com.sun.jna.Pointer
import java.time.Duration

/** The options a QUIC connection is made with, kept in native memory for the library. */
class QuicheConfig {
  var idleTimeout: Duration = Duration.ZERO
    private set
  var protocols: List<String> = emptyList()
    private set

  val pointer: Pointer = Memory(8)

  fun setCommonSensibleOptions(idleTimeout: Duration) {
    this.idleTimeout = idleTimeout
  }

  fun setSupportedProtocols(vararg protocols: String) {
    this.protocols = protocols.toList()
  }
}
