// Stand-in for the IDE platform's UI settings: the editor's fractional-metrics hint (off here).
package com.intellij.ide.ui

import java.awt.RenderingHints

class UISettings {
  companion object {
    @JvmStatic fun getEditorFractionalMetricsHint(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_OFF
  }
}
