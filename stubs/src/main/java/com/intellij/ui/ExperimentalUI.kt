// Stand-in for the IDE's new-UI switch: a kept flag.
package com.intellij.ui

object ExperimentalUI {
  @Volatile private var newUI: Boolean = true
  @JvmStatic fun isNewUI(): Boolean = newUI
  @JvmStatic fun setNewUI(value: Boolean) { newUI = value }
}
