// Stand-in for the IDE platform's UAST inspection base: its visitor hands each visited class of the handled UAST types to checkClass and reports what it returns.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

abstract class AbstractBaseUastLocalInspectionTool(private vararg val uElementTypesHint: Class<out UElement>) {
  open fun checkClass(aClass: UClass, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? = null

  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      val u = element.toUElement() ?: return
      if (uElementTypesHint.none { it.isInstance(u) }) return
      if (u is UClass) checkClass(u, holder.manager, isOnTheFly)?.forEach(holder::registerProblem)
    }
  }
}
