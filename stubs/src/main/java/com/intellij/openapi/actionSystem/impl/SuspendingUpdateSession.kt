// Stand-in for the IDE platform's action update session: presentations of updated actions, and the cached results of the update by action and kind.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation

interface SuspendingUpdateSession {
  suspend fun presentation(action: AnAction): Presentation
}

interface SuspendingUpdateSessionInternal : SuspendingUpdateSession {
  /** Calls [visitor] with each cached result: the action, the kind of result and the result. */
  fun visitCaches(visitor: (AnAction, String, Any) -> Unit)
}
