// Stand-in for the IDE platform's new-item popup panel: a panel with the action that applies the entered name.
package com.intellij.ide.ui.newItemPopup

import com.intellij.util.Consumer
import java.awt.event.InputEvent
import javax.swing.JPanel

open class NewItemSimplePopupPanel : JPanel() {
  var applyAction: Consumer<InputEvent?> = Consumer { }
}
