// Stand-in for the IDE platform's undo manager of a project: whether an undo or redo runs now.
package com.intellij.openapi.command.undo

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

abstract class UndoManager {
  abstract val isUndoInProgress: Boolean
  abstract val isRedoInProgress: Boolean

  companion object {
    @JvmStatic fun getInstance(project: Project): UndoManager = project.service()
  }
}
