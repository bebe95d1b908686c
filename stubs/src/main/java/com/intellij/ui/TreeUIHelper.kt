// Stand-in for the IDE platform's tree UI helper: speed search on a tree (typing a prefix selects the next matching row).
package com.intellij.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree
import javax.swing.text.Position

class TreeUIHelper private constructor() {
  fun installTreeSpeedSearch(tree: JTree) {
    tree.addKeyListener(object : KeyAdapter() {
      override fun keyTyped(e: KeyEvent) {
        if (!e.keyChar.isLetterOrDigit()) return
        val path = tree.getNextMatch(e.keyChar.toString(), maxOf(tree.leadSelectionRow, 0), Position.Bias.Forward) ?: return
        tree.selectionPath = path
      }
    })
  }

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}
