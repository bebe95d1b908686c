// Stand-in for the IDE platform's SmartPsiElementPointer: holds an element; pointers to equal elements are equal.
package com.intellij.psi

import com.intellij.openapi.project.Project

class SmartPsiElementPointer<E : PsiElement>(private val target: E) {
  val element: E? get() = target
  val project: Project get() = target.project
  override fun equals(other: Any?) = other is SmartPsiElementPointer<*> && other.target == target
  override fun hashCode() = target.hashCode()
}
