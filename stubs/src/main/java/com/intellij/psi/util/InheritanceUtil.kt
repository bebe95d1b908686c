// Stand-in for the IDE platform's InheritanceUtil: walks the declared supertypes (a class counts as its own inheritor).
package com.intellij.psi.util

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

object InheritanceUtil {
  @JvmStatic fun isInheritor(candidateClass: PsiClass?, baseClassName: String): Boolean {
    if (candidateClass == null) return false
    val seen = HashSet<String>()
    fun walk(c: PsiClass): Boolean {
      val name = c.qualifiedName ?: return false
      if (name == baseClassName) return true
      if (!seen.add(name)) return false
      for (superType in c.superTypes) {
        if (superType.fqn == baseClassName) return true
        val resolved = superType.resolve() ?: continue
        if (walk(resolved)) return true
      }
      return false
    }
    return walk(candidateClass)
  }

  /**
   * Type variables give false here, whereas the platform checks their bounds (T extends Number
   * inherits Number).
   */
  @JvmStatic fun isInheritor(type: PsiType?, baseClassName: String): Boolean =
    type is PsiClassType && !type.isTypeVariable && (type.fqn == baseClassName || isInheritor(type.resolve(), baseClassName))
}
