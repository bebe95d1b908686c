package com.intellij.cwm.plugin.options

/** Which lobby server sessions go through: none yet (loading), none at all, an enterprise one, or the public one at a URL. */
sealed class LobbyServerConfiguration {
  object Loading : LobbyServerConfiguration()
  object Disabled : LobbyServerConfiguration()
  class Enterprise : LobbyServerConfiguration()
  class Public(val url: ServerUrl) : LobbyServerConfiguration()

  /** A server URL and whether the user may change it. */
  class ServerUrl(val serverURL: String, val isEditable: Boolean)
}
