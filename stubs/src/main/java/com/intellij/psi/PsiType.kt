// Stand-in for the IDE platform's PsiType: a Java type; assignability follows Java's rules on erased types, with boxing and primitive widening.
package com.intellij.psi

import com.intellij.psi.util.InheritanceUtil

abstract class PsiType {
  abstract val canonicalText: String
  abstract val presentableText: String

  open fun isAssignableFrom(type: PsiType): Boolean {
    val to = this
    if (to is PsiPrimitiveType && type is PsiPrimitiveType) return to.isWideningFrom(type)
    if (to is PsiPrimitiveType) return PsiPrimitiveType.unbox(type)?.let { to.isWideningFrom(it) } ?: false
    val from = if (type is PsiPrimitiveType) (type.boxedType(to) ?: return false) else type
    if (to is PsiClassType && to.fqn == CommonClassNames.JAVA_LANG_OBJECT) return true
    if (to is PsiArrayType) {
      if (from !is PsiArrayType) return false
      val tc = to.componentType; val fc = from.componentType
      return if (tc is PsiPrimitiveType || fc is PsiPrimitiveType) tc.canonicalText == fc.canonicalText else tc.isAssignableFrom(fc)
    }
    if (to is PsiClassType && from is PsiClassType) {
      // Type variables match only by name here; the IDE also checks a type variable against its
      // bounds.
      if (to.isTypeVariable || from.isTypeVariable) return to.fqn == from.fqn
      return to.fqn == from.fqn || InheritanceUtil.isInheritor(from.resolve(), to.fqn)
    }
    return canonicalText == type.canonicalText
  }

  override fun equals(other: Any?) = other is PsiType && other.javaClass == javaClass && other.canonicalText == canonicalText
  override fun hashCode() = canonicalText.hashCode()
  override fun toString() = "PsiType:$presentableText"
}
