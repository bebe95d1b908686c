// Stand-in for the IDE platform's IntentionWrapper: an intention action offered as a quick fix, invoked on its file.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class IntentionWrapper(val action: IntentionAction, private val file: PsiFile?) : LocalQuickFix {
  override fun getName(): String = action.text
  override fun getFamilyName(): String = action.familyName
  override fun applyFix(project: Project, descriptor: ProblemDescriptor) = action.invoke(project, file ?: descriptor.psiElement.containingFile)
  override fun toString() = name

  companion object {
    @JvmStatic fun wrapToQuickFixes(actions: Array<IntentionAction>, file: PsiFile?): Array<LocalQuickFix> =
      actions.map { IntentionWrapper(it, file) as LocalQuickFix }.toTypedArray()
  }
}
