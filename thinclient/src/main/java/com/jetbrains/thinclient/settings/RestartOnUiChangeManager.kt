/*
 * An application-level service that keeps one in-memory flag saying whether a restart dialog
 * should be shown; getInstance returns that single service.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rd.platform.util.idea.LifetimedService

@Service(Service.Level.APP)
class RestartOnUiChangeManager:LifetimedService() {

  /**
   * Held only in memory, so it is true again whenever the service is created.
   */
  private var showRestartDialog: Boolean = true

  fun getShowRestartDialogOption(): Boolean {
    return showRestartDialog
  }

  fun setShowRestartDialog(shouldRestart: Boolean) {
    showRestartDialog = shouldRestart
  }

  companion object {
    fun getInstance(): RestartOnUiChangeManager = application.service<RestartOnUiChangeManager>()
  }
}
