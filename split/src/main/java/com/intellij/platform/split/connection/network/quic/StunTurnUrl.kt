package com.intellij.platform.split.connection.network.quic

/** The address of a STUN or TURN server; with no port given, the protocol's default port. */
data class StunTurnUrl(val protocol: Protocol, val host: String, val port: Int? = null) {
  enum class Protocol { STUN, TURN }

  val portNotNull: Int get() = port ?: 3478
}
