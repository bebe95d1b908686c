// Stand-in for the JPA model's Fqn: a type's qualified name with its type arguments.
package com.intellij.jpa.jpb.model.core.util

import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType

class Fqn(val externalFullName: String, val generics: List<Fqn> = emptyList()) {
  /** The element type of a generic type (its last type argument), else the type itself. */
  val inner: String get() = generics.lastOrNull()?.externalFullName ?: externalFullName

  override fun equals(other: Any?) = other is Fqn && other.externalFullName == externalFullName && other.generics == generics
  override fun hashCode() = externalFullName.hashCode() * 31 + generics.hashCode()
  override fun toString() = externalFullName + if (generics.isEmpty()) "" else generics.joinToString(", ", "<", ">")

  companion object {
    @JvmStatic fun ofType(type: PsiType, context: PsiElement?, psiClass: PsiClass?): Fqn = when (type) {
      is PsiClassType -> Fqn(type.fqn, type.parameters.map { ofType(it, context, psiClass) })
      is PsiWildcardType -> type.bound?.let { ofType(it, context, psiClass) } ?: Fqn("java.lang.Object")
      is PsiArrayType -> Fqn(type.canonicalText)
      else -> Fqn(type.canonicalText)
    }
  }
}
