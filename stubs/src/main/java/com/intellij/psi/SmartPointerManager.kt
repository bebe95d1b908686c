// Stand-in for the IDE platform's SmartPointerManager: makes element pointers.
package com.intellij.psi

object SmartPointerManager {
  @JvmStatic fun <E : PsiElement> createPointer(element: E): SmartPsiElementPointer<E> = SmartPsiElementPointer(element)
}
