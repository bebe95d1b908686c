package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ide.model.ActionRegistrationModel

/** Turns actions into the registrations the client knows them by; actions without an id have none. */
class BackendActionConverter(private val actionManager: ActionManager = ActionManager.getInstance()) {
  class Options

  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? =
    actionManager.getId(action)?.let { ActionRegistrationModel(it, action is ActionGroup) }
}
