// Stand-in for the IDE platform's method-request builders.
package com.intellij.lang.jvm.actions

import com.intellij.psi.PsiType

fun setMethodParametersRequest(parameters: Collection<Map.Entry<String, PsiType>>): ChangeParametersRequest =
  ChangeParametersRequest(parameters.map { it.key to it.value })
