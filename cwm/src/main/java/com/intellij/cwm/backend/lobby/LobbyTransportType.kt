package com.intellij.cwm.backend.lobby

/** The transport kinds as the lobby server names them, one for each connection transport type. */
enum class LobbyTransportType {
  TCP,
  QUIC,
  TURN
}
