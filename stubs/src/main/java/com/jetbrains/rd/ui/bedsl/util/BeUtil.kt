// Stand-in for the rd UI DSL's utilities: undoes the UI scale of a size (the scale is 1 here).
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.util.ui.JBUI

object BeUtil {
  @JvmStatic fun descale(size: Int): Int = size / JBUI.scale(1)
}
