/*
 * Checks that saveAllDocuments writes a changed document's text to its file and marks the document
 * saved. A document that was loaded but never edited must leave its file as it was.
 */
package com.jetbrains.rdserver.async

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SaveAllDocumentsJobTest {
  @Test
  fun `modified documents are written to their files`() = runBlocking {
    val manager = FileDocumentManager()
    // Registered as the application's FileDocumentManager service, so code that asks the
    // application for that service gets this instance.
    ApplicationManager.getApplication().registerService(FileDocumentManager::class.java, manager)
    val changed = Files.createTempFile("changed", ".txt").also { Files.writeString(it, "old") }
    val untouched = Files.createTempFile("untouched", ".txt").also { Files.writeString(it, "same") }
    manager.getDocument(changed).setText("new text")
    // Loading without editing gives a document with nothing to save.
    manager.getDocument(untouched)

    saveAllDocuments()

    assertEquals("new text", Files.readString(changed))
    assertEquals("same", Files.readString(untouched))
    assertEquals(false, manager.isDocumentUnsaved(manager.getDocument(changed)))
  }
}
