// Stand-in for the IDE toolkit's mouse info peer: the deepest component under the pointer in a showing window.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Window
import javax.swing.SwingUtilities

object IdeMouseInfoPeer {
  @JvmStatic fun getComponentUnderCursor(): Component? {
    if (GraphicsEnvironment.isHeadless()) return null
    val location = MouseInfo.getPointerInfo()?.location ?: return null
    val window = Window.getWindows().find { it.isShowing && it.bounds.contains(location) } ?: return null
    val point = location.also { SwingUtilities.convertPointFromScreen(it, window) }
    return SwingUtilities.getDeepestComponentAt(window, point.x, point.y)
  }
}
