package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.reactive.Property

/** This frontend's control connection to an unattended host, while there is one. */
class ThinClientUnattendedHostControlHost {
  val session = Property<ControlSession?>(null)

  class ControlSession(val model: ControlModel?)

  /** The host's side of the control connection: the client session it runs for this frontend. */
  class ControlModel {
    val session = Property<ClientSession?>(null)
  }

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
