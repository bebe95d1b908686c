// Stand-in for the IDE platform's documentation target providers: each gives the targets whose documentation belongs at an offset of a file; the IDE registers them.
package com.intellij.platform.backend.documentation

import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

interface DocumentationTargetProvider {
  fun documentationTargets(file: PsiFile, offset: Int): List<DocumentationTarget>

  companion object {
    @JvmField val providers: MutableList<DocumentationTargetProvider> = CopyOnWriteArrayList()

    @JvmStatic fun allTargets(file: PsiFile, offset: Int): List<DocumentationTarget> = providers.flatMap { it.documentationTargets(file, offset) }
  }
}
