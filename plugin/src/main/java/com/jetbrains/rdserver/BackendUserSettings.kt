package com.jetbrains.rdserver

/** The host user's settings: its name, as the other users see it. */
object BackendUserSettings {
  var hostUserName: String = System.getProperty("user.name") ?: "Host"
}
