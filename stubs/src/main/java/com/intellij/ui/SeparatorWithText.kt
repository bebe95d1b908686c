// Stand-in for the IDE platform's separator with a caption: a titled line.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

open class SeparatorWithText : JPanel(BorderLayout()) {
  private val label = JLabel()

  init {
    add(label, BorderLayout.WEST)
    add(JSeparator(), BorderLayout.CENTER)
  }

  fun setCaption(caption: String?) { label.text = caption }
  fun getCaption(): String? = label.text
  fun setCaptionCentered(centered: Boolean) { label.horizontalAlignment = if (centered) JLabel.CENTER else JLabel.LEADING }
}
