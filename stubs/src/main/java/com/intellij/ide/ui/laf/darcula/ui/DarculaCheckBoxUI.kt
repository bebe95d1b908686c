// Stand-in for the IDE platform's check box UI: the basic check box UI, and where the text of a check box is drawn.
package com.intellij.ide.ui.laf.darcula.ui

import java.awt.Rectangle
import javax.swing.JCheckBox
import javax.swing.plaf.basic.BasicCheckBoxUI

open class DarculaCheckBoxUI : BasicCheckBoxUI() {
  fun getTextRect(checkBox: JCheckBox): Rectangle {
    val iconWidth = getDefaultIcon()?.iconWidth ?: 16
    val insets = checkBox.insets
    return Rectangle(insets.left + iconWidth + checkBox.iconTextGap, insets.top, checkBox.width - iconWidth, checkBox.height)
  }
}
