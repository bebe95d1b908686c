// Stand-in for the IDE platform's GlobalSearchScope: a set of files (a module's sources, or all of a project's).
package com.intellij.psi.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class GlobalSearchScope(val project: Project) {
  abstract fun contains(file: PsiFile): Boolean

  companion object {
    /** The module's files (the stand-in keeps no separate test sources, so [includeTests] changes nothing). */
    @JvmStatic fun moduleRuntimeScope(module: Module, includeTests: Boolean): GlobalSearchScope =
      object : GlobalSearchScope(module.project) { override fun contains(file: PsiFile) = file.module == module }

    @JvmStatic fun allScope(project: Project): GlobalSearchScope =
      object : GlobalSearchScope(project) { override fun contains(file: PsiFile) = file.project == project }
  }
}
