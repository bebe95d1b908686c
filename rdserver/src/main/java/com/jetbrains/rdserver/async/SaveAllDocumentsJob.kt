/*
 * Saves all documents inside a write action on the event dispatch thread, suspending the caller
 * until it finishes.
 */
package com.jetbrains.rdserver.async

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager

internal suspend fun saveAllDocuments() {
    edtWriteAction { FileDocumentManager.getInstance().saveAllDocuments() }
}
