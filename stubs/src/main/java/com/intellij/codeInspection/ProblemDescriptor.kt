// Stand-in for the IDE platform's ProblemDescriptor: a reported problem on an element, with its fixes.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement

class ProblemDescriptor(
  val psiElement: PsiElement,
  val descriptionTemplate: String,
  val fixes: Array<out LocalQuickFix>,
  val highlightType: ProblemHighlightType,
  val isOnTheFly: Boolean,
) {
  /** 0-based line of the element's start in its file. */
  val lineNumber: Int
    get() = psiElement.containingFile?.text?.let { text -> text.substring(0, psiElement.textRange.startOffset.coerceAtMost(text.length)).count { it == '\n' } } ?: 0

  override fun toString() = "line ${lineNumber + 1}: $descriptionTemplate [${psiElement.text}]" +
                            if (fixes.isEmpty()) "" else fixes.joinToString(", ", " fixes: ") { it.name }
}
