// Stand-in for the IDE platform's antialiasing setting: the text antialiasing hint for the editor or the rest of the UI (greyscale for both here).
package com.intellij.ide.ui

import java.awt.RenderingHints

object AntialiasingType {
  @JvmStatic fun getKeyForCurrentScope(inEditor: Boolean): Any? = RenderingHints.VALUE_TEXT_ANTIALIAS_ON
}
