// Stand-in for the IDE platform's file document manager: documents of files on disk; saving writes the changed ones back.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

open class FileDocumentManager {
  private val files = LinkedHashMap<Path, Document>()
  private val savedText = HashMap<Document, String>()

  /** The document of [file], read from disk the first time. */
  fun getDocument(file: Path): Document = synchronized(this) {
    files.getOrPut(file) { Document(Files.readString(file)).also { savedText[it] = it.getText() } }
  }

  fun getFile(document: Document): VirtualFile? = synchronized(this) { files.entries.firstOrNull { it.value === document }?.key?.let { VirtualFile(it.toString()) } }

  fun isDocumentUnsaved(document: Document): Boolean = synchronized(this) { savedText[document] != document.getText() }

  fun saveAllDocuments() = synchronized(this) {
    for ((file, document) in files) {
      val text = document.getText()
      if (savedText[document] != text) {
        Files.writeString(file, text)
        savedText[document] = text
      }
    }
  }

  companion object {
    @JvmStatic fun getInstance(): FileDocumentManager = service()
  }
}
