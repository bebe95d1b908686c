// Stand-in for the IDE platform's kind of an undoable action.
package com.intellij.openapi.command.impl

enum class UndoableActionType { START_MARK, FINISH_MARK, EDITOR_CHANGE, NON_UNDOABLE, OTHER }
