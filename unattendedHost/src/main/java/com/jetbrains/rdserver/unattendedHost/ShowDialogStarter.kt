package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.Logger

/** Shows a dialog of the host on request; runs the action of the given id. */
internal class ShowDialogStarter {
  fun invokeAction(actionId: String) {
    Logger.getInstance(ShowDialogStarter::class.java).info("invoke action $actionId")
  }
}
