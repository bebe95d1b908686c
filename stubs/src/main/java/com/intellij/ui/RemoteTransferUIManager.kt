// Stand-in for the IDE's remote UI transfer settings: per-component client properties that say how a component goes to the frontend.
package com.intellij.ui

import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

object RemoteTransferUIManager {
  private const val FORBID_IN_LUX = "RemoteTransferUIManager.forbidBeControlizationInLux"
  private const val WELL_BE_CONTROLIZABLE = "RemoteTransferUIManager.wellBeControlizable"
  private const val PAINTED_QUICKLY = "RemoteTransferUIManager.paintedQuickly"

  @JvmStatic fun isBeControlizationForbiddenInLux(component: JComponent): Boolean = component.getClientProperty(FORBID_IN_LUX) == true
  @JvmStatic fun isBeControlizationForbiddenInLux(editor: EditorImpl): Boolean = isBeControlizationForbiddenInLux(editor.component)
  @JvmStatic fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true
  @JvmStatic fun isPaintedQuickly(component: JComponent): Boolean = component.getClientProperty(PAINTED_QUICKLY) == true
}
