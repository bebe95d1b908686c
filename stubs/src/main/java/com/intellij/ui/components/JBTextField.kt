// Stand-in for the IDE platform's text field: a Swing text field with a status text shown while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import javax.swing.JTextField

open class JBTextField(text: String? = null) : JTextField(text), ComponentWithEmptyText {
  override val emptyText: StatusText = StatusText()
}
