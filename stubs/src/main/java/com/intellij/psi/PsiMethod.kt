// Stand-in for the IDE platform's PsiMethod: a method declaration.
package com.intellij.psi

interface PsiMethod : PsiMember, PsiNameIdentifierOwner {
  override val name: String
  val returnType: PsiType?
  val parameterList: PsiParameterList
}
