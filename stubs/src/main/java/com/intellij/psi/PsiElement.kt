// Stand-in for the IDE platform's PsiElement: a node of a parsed source file (see impl.source for the Java sources).
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface PsiElement {
  val project: Project
  val containingFile: PsiFile?
  val parent: PsiElement?
  val children: Array<PsiElement>
  val textRange: TextRange
  val text: String
  /** Elements of the stand-in are never invalidated. */
  val isValid: Boolean get() = true

  fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
}
