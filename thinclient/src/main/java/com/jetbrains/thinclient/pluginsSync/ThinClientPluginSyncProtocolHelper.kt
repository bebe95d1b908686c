package com.jetbrains.thinclient.pluginsSync

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.getOrCreateExtension
import com.jetbrains.rd.util.reactive.Signal

/** The plugin-sync model bound to a protocol: the frontend asks the backend to restart through [restartRequest]. */
class ThinClientPluginSyncModel {
  /** Fired with whether the frontend restarts too. */
  val restartRequest = Signal<Boolean>()
}

object ThinClientPluginSyncProtocolHelper {
  fun pluginSyncModel(protocol: IProtocol): ThinClientPluginSyncModel = protocol.getOrCreateExtension { ThinClientPluginSyncModel() }

  /** Asks the backend on the other side of [protocol] to restart, and the frontend with it when [restartFrontend]. */
  fun requestBackendRestart(protocol: IProtocol, restartFrontend: Boolean) {
    pluginSyncModel(protocol).restartRequest.fire(restartFrontend)
  }
}
