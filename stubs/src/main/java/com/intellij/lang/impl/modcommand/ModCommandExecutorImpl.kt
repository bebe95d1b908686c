// Stand-in for the IDE platform's mod command executor: records the commands it carries out; a displayed error aborts a batch.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModNothing
import com.intellij.openapi.editor.Editor

open class ModCommandExecutorImpl : ModCommandExecutor {
  val executed: MutableList<ModCommand> = mutableListOf()

  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) { executed += command }

  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    executed += command
    return when {
      command is ModDisplayMessage && command.isError -> ModCommandExecutor.Result.ABORTED
      command === ModNothing -> ModCommandExecutor.Result.NOTHING
      else -> ModCommandExecutor.Result.SUCCESS
    }
  }
}
