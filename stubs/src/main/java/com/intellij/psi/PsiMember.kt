// Stand-in for the IDE platform's PsiMember: a class, method or field declaration.
package com.intellij.psi

interface PsiMember : PsiModifierListOwner {
  val name: String?
  val containingClass: PsiClass?
}
