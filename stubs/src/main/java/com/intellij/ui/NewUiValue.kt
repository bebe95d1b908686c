// Stand-in for the IDE's stored new-UI value: a one-session override of the new-UI switch.
package com.intellij.ui

object NewUiValue {
  @JvmStatic fun overrideNewUiForOneRemDevSession(value: Boolean) = ExperimentalUI.setNewUI(value)
}
