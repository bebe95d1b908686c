// Stand-in for the IDE platform's PSI document manager: the PSI file of a document, as the IDE associated them in the project.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class PsiDocumentManager private constructor() {
  private val files = ConcurrentHashMap<Document, PsiFile>()

  /** The IDE's part: [file] is the PSI of [document]. */
  fun associate(document: Document, file: PsiFile) { files[document] = file }

  fun getPsiFile(document: Document): PsiFile? = files[document]

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = synchronized(project) {
      project.getService(PsiDocumentManager::class.java) ?: PsiDocumentManager().also { project.registerService(PsiDocumentManager::class.java, it) }
    }
  }
}
