// Stand-in for the IDE platform's dumb-aware action: an action that may run while indexing, bound to key strokes on a component.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ShortcutSet
import javax.swing.AbstractAction
import javax.swing.JComponent

abstract class DumbAwareAction(text: String? = null) : AnAction(text), DumbAware {
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /** Runs the action (when its update leaves it enabled) on each of the key strokes typed in [component]. */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: JComponent?) {
    component ?: return
    val name = "action-${System.identityHashCode(this)}"
    for (keyStroke in shortcutSet.keyStrokes) component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, name)
    component.actionMap.put(name, object : AbstractAction() {
      override fun actionPerformed(e: java.awt.event.ActionEvent) {
        val event = AnActionEvent()
        update(event)
        if (event.presentation.isEnabled) actionPerformed(event)
      }
    })
  }
}
