// Stand-in for the rd platform's ids of unregistered actions: each action instance gets one id, kept while the action lives.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import java.util.WeakHashMap

class DynamicActionsIdHolder {
  private val ids = WeakHashMap<AnAction, String>()
  private var next = 0

  fun getOrCreateId(action: AnAction): String = synchronized(ids) { ids.getOrPut(action) { "dynamic-${next++}" } }
}
