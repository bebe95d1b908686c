// Stand-in for the derived-query parser's Part: one condition of a method name, e.g. "TitleLike", with its property path resolved in the domain class.
package com.intellij.javaee.utils.persistence.data.parser

import com.intellij.psi.PsiField
import com.intellij.psi.PsiType

class Part(
  /** The text of the condition in the method name. */
  val source: String,
  /** The property path as written, e.g. "AuthorName". */
  val property: String,
  val type: PartType,
  /** The fields the property path goes through, or null when it does not resolve. */
  val propertyPath: List<PsiField>?,
) {
  val isResolved: Boolean get() = propertyPath != null
  val numberOfArguments: Int get() = type.numberOfArguments
  /** The type of the last field of the path. */
  val propertyType: PsiType? get() = propertyPath?.lastOrNull()?.type
  override fun toString() = "$property $type" + if (isResolved) "" else " (unresolved)"
}
