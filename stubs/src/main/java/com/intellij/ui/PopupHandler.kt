// Stand-in for the IDE platform's popup handler: shows a popup menu of an action group's children on the component's popup trigger.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

object PopupHandler {
  @JvmStatic fun installPopupMenu(component: JComponent, group: ActionGroup, place: String): MouseAdapter {
    val handler = object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = show(e)
      override fun mouseReleased(e: MouseEvent) = show(e)
      private fun show(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        val menu = JPopupMenu()
        for (action in group.getChildren(null)) {
          menu.add(JMenuItem(action.toString()).apply { addActionListener { action.actionPerformed(AnActionEvent(place = place)) } })
        }
        menu.show(component, e.x, e.y)
      }
    }
    component.addMouseListener(handler)
    return handler
  }
}
