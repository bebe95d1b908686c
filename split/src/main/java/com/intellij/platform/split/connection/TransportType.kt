package com.intellij.platform.split.connection

// The kinds of transport a split connection runs over, each with the id it is logged under.
enum class TransportType(val stringId: String) {
  TCP("tcp"),
  QUIC("quic"),
  TURN("turn")
}
