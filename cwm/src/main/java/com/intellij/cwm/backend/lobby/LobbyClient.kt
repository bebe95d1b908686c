package com.intellij.cwm.backend.lobby

/** A client of the lobby server, with the reporter that tells the lobby about the session's guests. */
class LobbyClient(private val sessionReporter: LobbySessionReporter?) {
  fun getSessionReporter(): LobbySessionReporter? = sessionReporter
}
