// Stand-in for the IDE platform's text field with a browse button: a text field and a "..." button side by side.
package com.intellij.openapi.ui

import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

open class TextFieldWithBrowseButton(val browseDialogTitle: String? = null) : JPanel(BorderLayout()) {
  val textField: JTextField = JBTextField()
  val button: JButton = JButton("...")

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
  }

  var text: String
    get() = textField.text
    set(value) { textField.text = value }
}
