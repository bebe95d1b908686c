// Stand-in for the IDE's focus manager: reads the AWT focus owner and asks the focused window for its default focus.
package com.intellij.openapi.wm

import java.awt.Component
import java.awt.KeyboardFocusManager

class IdeFocusManager private constructor() {
  val focusOwner: Component?
    get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  fun requestDefaultFocus(forced: Boolean) {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow?.requestFocus()
  }

  companion object {
    private val global = IdeFocusManager()
    @JvmStatic fun getGlobalInstance(): IdeFocusManager = global
  }
}
