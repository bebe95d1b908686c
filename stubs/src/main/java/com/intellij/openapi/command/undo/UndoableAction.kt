// Stand-in for the IDE platform's undoable action: the documents it touches and whether it is global.
package com.intellij.openapi.command.undo

interface UndoableAction {
  val affectedDocuments: Array<DocumentReference>?
  val isGlobal: Boolean
}
