// Stand-in for the IDE platform's action manager: the registry of actions by id.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.components.service

open class ActionManager {
  private val actions = LinkedHashMap<String, AnAction>()

  fun registerAction(actionId: String, action: AnAction) = synchronized(actions) { actions[actionId] = action }
  fun getAction(actionId: String): AnAction? = synchronized(actions) { actions[actionId] }
  fun getId(action: AnAction): String? = synchronized(actions) { actions.entries.firstOrNull { it.value === action }?.key }

  companion object {
    @JvmStatic fun getInstance(): ActionManager = service()
  }
}
