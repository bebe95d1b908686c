package com.intellij.platform.split.connection.handshake

// Hands its token back unchanged.
internal fun DEADCODE(token: String): String = token
