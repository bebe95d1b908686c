package com.intellij.platform.split.connection.handshake

/** How the peer answered a handshake. */
enum class HandshakeResult { ACCEPTED, DECLINED, PASSWORD_REQUIRED, GUEST_LIMIT_REACHED }
