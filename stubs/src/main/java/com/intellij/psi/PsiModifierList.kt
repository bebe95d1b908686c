// Stand-in for the IDE platform's PsiModifierList: the modifiers and annotations of a declaration.
package com.intellij.psi

interface PsiModifierList {
  val annotations: Array<PsiAnnotation>
  fun hasModifierProperty(name: String): Boolean
  fun findAnnotation(qualifiedName: String): PsiAnnotation? = annotations.firstOrNull { it.qualifiedName == qualifiedName }
}
