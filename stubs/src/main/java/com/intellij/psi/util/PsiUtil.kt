// Stand-in for the IDE platform's PsiUtil: type-argument substitution along the declared supertypes.
package com.intellij.psi.util

import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType

object PsiUtil {
  /**
   * The [index]th type argument of [superClass] as seen from [type]: for List<Book> and java.util.Collection, Book.
   * Null when [type] does not inherit [superClass], or the argument is lost to a raw type.
   */
  @JvmStatic fun substituteTypeParameter(type: PsiType?, superClass: String, index: Int, eraseTypeParams: Boolean): PsiType? {
    if (type !is PsiClassType) return null
    val args = superArguments(type, superClass, HashSet()) ?: return null
    return args.getOrNull(index)
  }

  private fun superArguments(type: PsiClassType, superClass: String, seen: MutableSet<String>): List<PsiType?>? {
    if (type.isTypeVariable) return null
    if (type.fqn == superClass) return type.parameters.toList()
    val cls = type.resolve() ?: return null
    if (!seen.add(type.fqn)) return null
    val names = cls.typeParameterNames
    // A raw type loses its arguments: they become wildcards further up.
    val map: Map<String, PsiType?> = if (type.parameters.isEmpty()) names.associateWith { null } else names.zip(type.parameters).toMap()
    for (superType in cls.superTypes) {
      val substituted = substitute(superType, map) as? PsiClassType ?: continue
      superArguments(substituted, superClass, seen)?.let { return it }
    }
    return null
  }

  private fun substitute(type: PsiType, map: Map<String, PsiType?>): PsiType? = when {
    type is PsiClassType && type.isTypeVariable -> if (map.containsKey(type.fqn)) map[type.fqn] else type
    type is PsiClassType -> PsiClassType(type.facade, type.fqn,
                                         type.parameters.map { substitute(it, map) ?: PsiWildcardType(null, true) }.toTypedArray())
    type is PsiArrayType -> substitute(type.componentType, map)?.let { PsiArrayType(it) }
    else -> type
  }
}
