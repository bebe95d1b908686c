// Stand-in for the IDE platform's dialog builder: keeps the title, the centre panel and the OK/Cancel actions of a dialog.
package com.intellij.openapi.ui

import javax.swing.JComponent

open class DialogBuilder {
  class CustomizableAction(val name: String) {
    var text: String = name
      private set

    fun setText(text: String) { this.text = text }
  }

  var title: String? = null
    private set
  var centerPanel: JComponent? = null
    private set
  val actions: MutableList<CustomizableAction> = mutableListOf()

  fun setTitle(title: String) { this.title = title }
  fun setCenterPanel(panel: JComponent) { centerPanel = panel }
  fun addOkAction(): CustomizableAction = CustomizableAction("OK").also { actions += it }
  fun addCancelAction(): CustomizableAction = CustomizableAction("Cancel").also { actions += it }
}
