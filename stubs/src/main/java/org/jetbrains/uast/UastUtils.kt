// Stand-in for UAST's conversion and parent-walking helpers over the stand-in Java PSI.
@file:JvmName("UastUtils")
package org.jetbrains.uast

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import org.jetbrains.uast.java.JavaUAnnotation
import org.jetbrains.uast.java.JavaUClass
import org.jetbrains.uast.java.JavaUField
import org.jetbrains.uast.java.JavaUMethod
import org.jetbrains.uast.java.JavaUParameter

/** The UAST view of a declaration or annotation; null for other elements. */
fun PsiElement?.toUElement(): UElement? = when (this) {
  is PsiClass -> JavaUClass(this)
  is PsiMethod -> JavaUMethod(this)
  is PsiField -> JavaUField(this)
  is PsiParameter -> JavaUParameter(this)
  is PsiAnnotation -> JavaUAnnotation(this)
  else -> null
}

/** For the name token of a declaration, the declaration's UAST view. */
fun getUParentForIdentifier(identifier: PsiElement): UElement? = if (identifier is PsiIdentifier) identifier.parent.toUElement() else null

/** The nearest strict UAST ancestor of [parentClass]. */
fun <T : UElement> getParentOfType(element: UElement?, parentClass: Class<T>): T? {
  var current = element?.uastParent
  while (current != null) {
    if (parentClass.isInstance(current)) return parentClass.cast(current)
    current = current.uastParent
  }
  return null
}

inline fun <reified T : UElement> UElement.getUastParentOfType(): T? = getParentOfType(this, T::class.java)
