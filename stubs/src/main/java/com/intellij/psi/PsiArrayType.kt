// Stand-in for the IDE platform's PsiArrayType: an array of a component type.
package com.intellij.psi

open class PsiArrayType(val componentType: PsiType) : PsiType() {
  override val canonicalText: String get() = componentType.canonicalText + "[]"
  override val presentableText: String get() = componentType.presentableText + "[]"
}
