// Stand-in for the IDE platform's JVM action factories: a change-parameters action that rewrites the method's parameter list in its source.
package com.intellij.lang.jvm.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.javaee.utils.persistence.data.FrameworksDataBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.SourceMethod

object JvmElementActionFactories {
  /**
   * Only a SourceMethod gets an action here; the IDE platform instead collects actions from each
   * registered JVM language factory.
   */
  @JvmStatic fun createChangeParametersActions(method: PsiMethod, request: ChangeParametersRequest): List<IntentionAction> =
    if (method is SourceMethod) listOf(ChangeParametersAction(method, request)) else emptyList()

  private class ChangeParametersAction(private val method: SourceMethod, private val request: ChangeParametersRequest) : IntentionAction {
    override fun getText(): String =
      FrameworksDataBundle.message("change.parameters", request.expectedParameters.joinToString(", ") { (name, type) -> "${type.presentableText} $name" })
    override fun getFamilyName(): String = FrameworksDataBundle.message("change.parameters.family")
    override fun invoke(project: Project, file: PsiFile?) = method.replaceParameters(request.expectedParameters)
  }
}
