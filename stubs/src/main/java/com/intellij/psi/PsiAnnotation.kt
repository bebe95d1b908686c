// Stand-in for the IDE platform's PsiAnnotation: an annotation with its resolved name and attribute values.
package com.intellij.psi

interface PsiAnnotation : PsiAnnotationMemberValue {
  val qualifiedName: String?
  /** The name as written, e.g. "Table". */
  val nameReferenceText: String?
  /** The value of the attribute, "value" when [attributeName] is null. */
  fun findAttributeValue(attributeName: String?): PsiAnnotationMemberValue?
}
