/*
 * Checks that RestartOnUiChangeManager, registered as an application service, starts with the
 * restart-dialog option on, and that setShowRestartDialog(false) is seen by a later getInstance
 * call.
 */
package com.jetbrains.thinclient.settings

import com.intellij.util.application
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestartOnUiChangeManagerTest {
  @Test
  fun `the application service keeps the restart dialog flag`() {
    // A new instance is registered so the default is read from fresh state.
    application.registerService(RestartOnUiChangeManager::class.java, RestartOnUiChangeManager())
    assertTrue(RestartOnUiChangeManager.getInstance().getShowRestartDialogOption())
    RestartOnUiChangeManager.getInstance().setShowRestartDialog(false)
    assertFalse(RestartOnUiChangeManager.getInstance().getShowRestartDialogOption())
  }
}
