// Stand-in for the IDE platform's reference to a document an undoable action touches.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document

interface DocumentReference {
  val document: Document?
}
