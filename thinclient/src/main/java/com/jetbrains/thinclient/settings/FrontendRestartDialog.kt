/*
 * Chooses how a required restart is handled. A guest process shows the standard restart dialog.
 * Any other process asks the backend to restart through the frontend session's protocol. If there
 * is no session protocol, it logs an error and falls back to the standard dialog.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.thinclient.getFrontendAppSessionOrNull
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper

private val logger = Logger.getInstance(FrontendRestartDialog::class.java)

class FrontendRestartDialog : RestartDialog {

  override fun showRestartRequired() {
    when {
      FrontendProcessInfo.isGuest() -> RestartDialogImpl.showRestartRequired()
      else -> {
        // If no frontend app session exists, the safe call makes this null.
        val protocol = getFrontendAppSessionOrNull()?.getProtocol()
        when (protocol) {
          null -> {
            logger.error(errorMessage)
            RestartDialogImpl.showRestartRequired()
          }
          else -> ThinClientPluginSyncProtocolHelper.requestBackendRestart(protocol, true)
        }
      }
    }
  }

  companion object {
    private val errorMessage = ""
  }
}
