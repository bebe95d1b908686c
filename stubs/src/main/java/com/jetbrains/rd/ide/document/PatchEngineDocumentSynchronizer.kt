// Stand-in for the rd IDE's document synchronizer: keeps a document in step with a client, keeping the changes it sent.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import java.util.concurrent.CopyOnWriteArrayList

class PatchEngineDocumentSynchronizer(val document: Document) {
  val sentChanges: MutableList<String> = CopyOnWriteArrayList()

  /** Sends the document's whole text as its first change. */
  fun sendInitialTextChange() { sentChanges += document.getText() }
}
