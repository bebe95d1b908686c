// Stand-in for the IDE toolkit's keyboard focus peer: hands focus to a lightweight child of a window.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.Window
import java.awt.event.FocusEvent

object IdeKeyboardFocusManagerPeer {
  @JvmStatic fun deliverFocus(current: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                              focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean =
    lightweightChild.requestFocusInWindow()
}
