// Stand-in for the IDE platform's PsiWildcardType: ?, ? extends B or ? super B.
package com.intellij.psi

class PsiWildcardType(val bound: PsiType?, val isExtends: Boolean) : PsiType() {
  override val canonicalText: String get() = if (bound == null) "?" else (if (isExtends) "? extends " else "? super ") + bound.canonicalText
  override val presentableText: String get() = if (bound == null) "?" else (if (isExtends) "? extends " else "? super ") + bound.presentableText
}
