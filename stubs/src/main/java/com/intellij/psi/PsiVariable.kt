// Stand-in for the IDE platform's PsiVariable: a field or parameter with a declared type.
package com.intellij.psi

interface PsiVariable : PsiModifierListOwner, PsiNameIdentifierOwner {
  val name: String
  val type: PsiType
  val typeElement: PsiTypeElement?
}
