// Stand-in for the IDE platform's InspectionManager: makes problem descriptors for a project.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

open class InspectionManager(val project: Project) {
  fun createProblemDescriptor(element: PsiElement, description: String, fixes: Array<out LocalQuickFix>,
                              highlightType: ProblemHighlightType, onTheFly: Boolean): ProblemDescriptor =
    ProblemDescriptor(element, description, fixes, highlightType, onTheFly)

  companion object {
    // Makes and registers one when missing; the platform's only looks it up.
    @JvmStatic fun getInstance(project: Project): InspectionManager =
      project.getService(InspectionManager::class.java) ?: InspectionManager(project).also { project.registerService(InspectionManager::class.java, it) }
  }
}
