// Stand-in for the IDE platform's scroll pane factory: a scroll pane around a component, with or without a border.
package com.intellij.ui

import java.awt.Component
import javax.swing.JScrollPane

object ScrollPaneFactory {
  @JvmStatic @JvmOverloads fun createScrollPane(view: Component?, withoutBorder: Boolean = false): JScrollPane =
    JScrollPane(view).also { if (withoutBorder) it.border = null }
}
