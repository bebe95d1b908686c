// Stand-in for the IDE platform's command processor: the name of the command being run and whether an undo-transparent action runs.
package com.intellij.openapi.command

import com.intellij.openapi.components.service

open class CommandProcessor {
  @Volatile var commandName: String? = null
  @Volatile var isUndoTransparentActionInProgress: Boolean = false

  fun getCurrentCommandName(): String? = commandName

  companion object {
    @JvmStatic fun getInstance(): CommandProcessor = service()
  }
}
