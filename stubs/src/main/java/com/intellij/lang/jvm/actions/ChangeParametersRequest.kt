// Stand-in for the IDE platform's change-parameters request: the wanted parameter names and types, in order.
package com.intellij.lang.jvm.actions

import com.intellij.psi.PsiType

class ChangeParametersRequest(val expectedParameters: List<Pair<String, PsiType>>)
