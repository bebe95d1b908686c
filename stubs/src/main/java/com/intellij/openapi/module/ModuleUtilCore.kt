// Stand-in for the IDE platform's ModuleUtilCore: the module a file was added under.
package com.intellij.openapi.module

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object ModuleUtilCore {
  @JvmStatic fun findModuleForFile(file: PsiFile?): Module? = file?.module
  @JvmStatic fun findModuleForPsiElement(element: PsiElement): Module? = element.containingFile?.module
}
