// Stand-in for the runtime's extension entry point: gives the font metrics accessor, over plain AWT.
package com.jetbrains

object JBR {
  @JvmStatic fun getFontMetricsAccessor(): FontMetricsAccessor = AwtFontMetricsAccessor()
}
