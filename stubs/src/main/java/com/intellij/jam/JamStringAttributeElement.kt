// Stand-in for the IDE platform's JamStringAttributeElement: a string annotation attribute and its value converted by the owner.
package com.intellij.jam

import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiLiteral

open class JamStringAttributeElement<T>(private val element: PsiAnnotationMemberValue?, private val converter: (String?) -> T?) {
  fun getPsiElement(): PsiAnnotationMemberValue? = element
  val stringValue: String? get() = (element as? PsiLiteral)?.value as? String
  /** The converted value; null when the string does not convert (e.g. names no attribute). */
  fun getValue(): T? = converter(stringValue)
}
