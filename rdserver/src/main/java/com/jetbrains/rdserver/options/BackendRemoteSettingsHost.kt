package com.jetbrains.rdserver.options

/** The backend host of the client's remote settings window. */
object BackendRemoteSettingsHost {
  /** The root pane client property that marks the settings host window. */
  const val SETTINGS_HOST_WINDOW_KEY: String = "BackendRemoteSettingsHost.settingsHostWindow"
}
