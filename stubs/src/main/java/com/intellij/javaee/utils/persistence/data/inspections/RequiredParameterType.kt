// Stand-in for the derived-query inspections' RequiredParameterType: the type one argument of a condition part must have.
package com.intellij.javaee.utils.persistence.data.inspections

import com.intellij.javaee.utils.persistence.data.parser.Part
import com.intellij.psi.PsiType

class RequiredParameterType(val part: Part, val type: PsiType?, val isCollection: Boolean, val isArray: Boolean) {
  val presentableText: String
    get() {
      val element = type?.presentableText ?: "Object"
      return when {
        isCollection -> "Collection<$element>"
        isArray -> "$element[]"
        else -> element
      }
    }
  override fun toString() = presentableText
}
