package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.URL

/** The application's lobby server setting, loading until a URL is set. */
class CodeWithMeSystemSettings {
  private val config = MutableStateFlow<LobbyServerConfiguration>(LobbyServerConfiguration.Loading)

  val currentConfig: StateFlow<LobbyServerConfiguration>
    get() = config

  fun setLobbyUrlToPropertiesComponent(url: URL) {
    config.value = LobbyServerConfiguration.Public(LobbyServerConfiguration.ServerUrl(url.toString(), true))
  }

  companion object {
    /** No default lobby URL is known here. */
    const val DEFAULT_LOBBY_URL: String = ""
  }
}
