// Stand-in for the IDE platform's JBUI: sizes and insets scaled for the screen (scale 1 here), empty and line borders, names of the status bar widget borders.
package com.intellij.util.ui

import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  @JvmStatic fun scale(size: Int): Int = size
  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int): JBInsets = JBInsets(scale(top), scale(left), scale(bottom), scale(right))
  @JvmStatic fun insetsTop(top: Int): JBInsets = insets(top, 0, 0, 0)
  @JvmStatic fun insetsBottom(bottom: Int): JBInsets = insets(0, 0, bottom, 0)
  @JvmStatic fun emptyInsets(): JBInsets = JBInsets.emptyInsets()

  object Borders {
    @JvmStatic fun emptyTop(top: Int): Border = BorderFactory.createEmptyBorder(scale(top), 0, 0, 0)
    @JvmStatic fun empty(): Border = BorderFactory.createEmptyBorder()
    @JvmStatic fun empty(size: Int): Border = BorderFactory.createEmptyBorder(scale(size), scale(size), scale(size), scale(size))
    @JvmStatic fun customLine(color: java.awt.Color): Border = BorderFactory.createLineBorder(color)
  }

  object CurrentTheme {
    object StatusBar {
      object Widget {
        @JvmStatic fun borderName(): String = "StatusBar.Widget.border"
        @JvmStatic fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
      }
    }
  }
}
