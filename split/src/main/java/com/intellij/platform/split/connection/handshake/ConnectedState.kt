package com.intellij.platform.split.connection.handshake

// The connection state of an established connection.
object ConnectedState : Bootstrap()
