// Stand-in for the IDE platform's PsiField: a field declaration.
package com.intellij.psi

interface PsiField : PsiMember, PsiVariable {
  override val name: String
}
