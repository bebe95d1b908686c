// Stand-in for the IDE platform's PsiParameterList: the parameters of a method.
package com.intellij.psi

interface PsiParameterList {
  val parameters: Array<PsiParameter>
}
