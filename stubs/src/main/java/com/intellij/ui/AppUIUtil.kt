// Stand-in for the IDE platform's AppUIUtil: the UI's fractional-metrics hint (off here), the application icon (blank) and running work on the Swing thread.
package com.intellij.ui

import java.awt.RenderingHints
import javax.swing.SwingUtilities

object AppUIUtil {
  @JvmStatic fun getAdjustedFractionalMetricsValue(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_OFF

  @JvmStatic fun loadApplicationIcon(context: com.intellij.ui.scale.ScaleContext, size: Int): javax.swing.Icon =
    com.intellij.openapi.util.IconLoader.getIcon("application-${(size * context.scale).toInt()}.svg", AppUIUtil::class.java)

  @JvmStatic fun invokeOnEdt(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }
}
