package com.intellij.cwm.backend.guest.join

import com.intellij.cwm.backend.lobby.LobbyClient

/** The data of a join link handed out through a lobby server: the client of that lobby. */
class LobbyJoinLinkData(private val lobbyClient: LobbyClient?) {
  fun getLobbyClient(): LobbyClient? = lobbyClient
}
