// Stand-in for the IDE platform's action link: a borderless button that looks like a link and runs its listener when clicked.
package com.intellij.ui.components

import java.awt.event.ActionListener
import javax.swing.JButton

open class ActionLink(text: String, listener: ActionListener) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener(listener)
  }
}
