// Stand-in for the IDE platform's JBColor: a colour (one for light and dark themes alike here) and the named colours used.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color = regular) : Color(regular.rgb, true) {
  companion object {
    @JvmField val MAGENTA: JBColor = JBColor(Color.MAGENTA)
    @JvmField val gray: JBColor = JBColor(Color.GRAY)

    @JvmStatic fun background(): Color = javax.swing.UIManager.getColor("Panel.background") ?: Color.WHITE
  }
}
