// Stand-in for the IDE platform's PsiElementVisitor: visits the elements it is handed.
package com.intellij.psi

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}

  companion object {
    @JvmField val EMPTY_VISITOR: PsiElementVisitor = object : PsiElementVisitor() {}
  }
}
