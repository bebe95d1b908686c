// Stand-in for the IDE platform's AnnotationUtil: checks the annotations declared on an element (the only lookup its callers ask for, flags 0).
package com.intellij.codeInsight

import com.intellij.psi.PsiModifierListOwner

object AnnotationUtil {
  @JvmStatic fun isAnnotated(owner: PsiModifierListOwner, annotationFqn: String, flags: Int): Boolean = owner.hasAnnotation(annotationFqn)

  @JvmStatic fun isAnnotated(owner: PsiModifierListOwner, annotationFqns: Collection<String>, flags: Int): Boolean =
    annotationFqns.any { owner.hasAnnotation(it) }
}
