// Stand-in for the IDE platform's fonts: the UI font in its sizes (the medium one here).
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  companion object {
    @JvmStatic fun medium(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))
  }
}
