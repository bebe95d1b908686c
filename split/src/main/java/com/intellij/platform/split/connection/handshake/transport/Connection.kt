package com.intellij.platform.split.connection.handshake.transport

/** A named connection of the handshake protocol. */
interface Connection {
  val name: String
}
