// Stand-in for the IDE platform's fonts: the UI label font, regular (medium is the same here) and as a first-level heading.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  companion object {
    @JvmStatic fun regular(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))
    @JvmStatic fun medium(): JBFont = regular()
    @JvmStatic fun h1(): JBFont = JBFont(regular().deriveFont(Font.BOLD, regular().size2D * 1.6f))
  }
}
