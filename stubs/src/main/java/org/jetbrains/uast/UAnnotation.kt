// Stand-in for UAST's UAnnotation: an annotation with its qualified name, written-name anchor and attribute values.
package org.jetbrains.uast

interface UAnnotation : UElement {
  val qualifiedName: String?
  val uastAnchor: UIdentifier?
  fun findAttributeValue(name: String?): UExpression?
}
