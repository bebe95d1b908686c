package com.jetbrains.rdserver.undo

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.vfs.bind

/** The project's undo manager on the backend: which undo or redo runs, and whether it serves a client's request. */
class BackendUndoManager : UndoManager() {
  @Volatile override var isUndoInProgress: Boolean = false
  @Volatile override var isRedoInProgress: Boolean = false
  @Volatile var isFrontendRequestProcessing: Boolean = false

  fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? =
    docRef.document?.let { FileDocumentManager.getInstance().getFile(it) }?.bind(session)
}
