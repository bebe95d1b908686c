package com.intellij.platform.split.connection.handshake

/** A handshake that ended with the peer's answer [result]. */
class HandshakeException(val result: HandshakeResult, message: String? = null) : Exception(message)
