// Stand-in for the IDE platform's JBUI: sizes scaled for the screen (scale 1 here) and empty borders.
package com.intellij.util.ui

import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  @JvmStatic fun scale(size: Int): Int = size

  object Borders {
    @JvmStatic fun emptyTop(top: Int): Border = BorderFactory.createEmptyBorder(scale(top), 0, 0, 0)
  }
}
