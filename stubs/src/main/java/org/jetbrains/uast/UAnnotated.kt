// Stand-in for UAST's UAnnotated: an element with annotations.
package org.jetbrains.uast

interface UAnnotated : UElement {
  val uAnnotations: List<UAnnotation>
  fun findAnnotation(fqName: String): UAnnotation? = uAnnotations.firstOrNull { it.qualifiedName == fqName }
  fun hasAnnotation(fqName: String): Boolean = findAnnotation(fqName) != null
}
