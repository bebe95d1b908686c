// Stand-in for the IDE platform's UAST inspection base: its visitor turns visited classes, methods and fields of the handled UAST types into check calls and reports what they return.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

abstract class AbstractBaseUastLocalInspectionTool(private vararg val uElementTypesHint: Class<out UElement>) {
  open fun checkClass(aClass: UClass, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? = null
  open fun checkMethod(method: UMethod, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? = null
  open fun checkField(field: UField, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? = null

  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      val u = element.toUElement() ?: return
      if (uElementTypesHint.none { it.isInstance(u) }) return
      val found = when (u) {
        is UClass -> checkClass(u, holder.manager, isOnTheFly)
        is UMethod -> checkMethod(u, holder.manager, isOnTheFly)
        is UField -> checkField(u, holder.manager, isOnTheFly)
        else -> null
      }
      found?.forEach(holder::registerProblem)
    }
  }
}
