/*
 * Checks how FrontendRestartDialog.showRestartRequired chooses between showing the local restart
 * dialog and asking the backend, by switching FrontendProcessInfo.guest and whether a
 * ClientAppSession with a Protocol exists. Shown dialogs are counted through
 * RestartDialogImpl.timesShown, and backend requests through a listener on the plugin-sync model's
 * restartRequest of the same Protocol. The three calls must run in this order, since each depends
 * on the flag and session left by the step before.
 */
package com.jetbrains.thinclient.settings

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FrontendRestartDialogTest {
  @Test
  fun `a guest shows the dialog, a connected frontend asks the backend, one without protocol shows the dialog`() {
    val protocol = Protocol("backend")
    val requests = mutableListOf<Boolean>()
    // Subscribed before any call, so every restart request sent over this protocol is recorded for
    // the whole test.
    ThinClientPluginSyncProtocolHelper.pluginSyncModel(protocol).restartRequest.advise(Lifetime.Eternal) { requests += it }
    // The counter is global, so each assertion compares against this baseline.
    val shown = RestartDialogImpl.timesShown
    try {
      FrontendProcessInfo.guest = true
      FrontendRestartDialog().showRestartRequired()
      assertEquals(shown + 1, RestartDialogImpl.timesShown)

      FrontendProcessInfo.guest = false
      val connected = ClientAppSession(ClientId("backend"), protocol)
      FrontendRestartDialog().showRestartRequired()
      // With a connected session the request goes to the backend as true and no dialog is shown.
      assertEquals(listOf(true), requests)
      assertEquals(shown + 1, RestartDialogImpl.timesShown)

      connected.dispose()
      // Once the session is disposed, the dialog path is taken again and no further request is
      // recorded.
      FrontendRestartDialog().showRestartRequired()
      assertEquals(shown + 2, RestartDialogImpl.timesShown)
      assertEquals(listOf(true), requests)
    }
    finally {
      // Leaves the global flag at true even if an assertion fails.
      FrontendProcessInfo.guest = true
    }
  }
}
