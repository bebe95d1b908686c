// Stand-in for the IDE platform's action groups: an action with child actions; the default group keeps a list of them.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList

abstract class ActionGroup(templateText: String? = null) : AnAction(templateText) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  /** The visible children in the order the group shows them; the group may reorder them. */
  open fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>): List<AnAction> = visibleChildren

  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(templateText: String? = null) : ActionGroup(templateText) {
  private val children = CopyOnWriteArrayList<AnAction>()

  fun add(action: AnAction) { children.add(action) }
  fun addAll(vararg actions: AnAction) { children.addAll(actions) }
  fun removeAll() = children.clear()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}
