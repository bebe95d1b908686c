// Stand-in for the IDE platform's mod command executor: carries out a mod command, interactively or in batch.
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor

interface ModCommandExecutor {
  fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)
  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult

  interface BatchExecutionResult

  enum class Result : BatchExecutionResult { SUCCESS, INTERACTIVE, ABORTED, NOTHING }
}
