// Stand-in for the IDE platform's ProblemsHolder: collects the problems reported for one file.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class ProblemsHolder(val manager: InspectionManager, val file: PsiFile, val isOnTheFly: Boolean) {
  private val problems = ArrayList<ProblemDescriptor>()

  val results: List<ProblemDescriptor> get() = problems.toList()
  val resultsArray: Array<ProblemDescriptor> get() = problems.toTypedArray()

  fun registerProblem(descriptor: ProblemDescriptor) { problems += descriptor }

  fun registerProblem(element: PsiElement, description: String, vararg fixes: LocalQuickFix) =
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, *fixes)

  fun registerProblem(element: PsiElement, description: String, highlightType: ProblemHighlightType, vararg fixes: LocalQuickFix) =
    registerProblem(manager.createProblemDescriptor(element, description, fixes, highlightType, isOnTheFly))
}
