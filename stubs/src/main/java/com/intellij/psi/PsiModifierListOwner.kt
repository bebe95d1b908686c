// Stand-in for the IDE platform's PsiModifierListOwner: a declaration with modifiers and annotations.
package com.intellij.psi

interface PsiModifierListOwner : PsiElement {
  val modifierList: PsiModifierList?
  val annotations: Array<PsiAnnotation> get() = modifierList?.annotations ?: emptyArray()
  fun hasModifierProperty(name: String): Boolean = modifierList?.hasModifierProperty(name) == true
  fun hasAnnotation(qualifiedName: String): Boolean = modifierList?.findAnnotation(qualifiedName) != null
  fun getAnnotation(qualifiedName: String): PsiAnnotation? = modifierList?.findAnnotation(qualifiedName)
}
