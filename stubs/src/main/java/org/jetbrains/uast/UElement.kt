// Stand-in for UAST's UElement: a language-neutral view of a PSI element with its UAST parent.
package org.jetbrains.uast

import com.intellij.psi.PsiElement

interface UElement {
  val sourcePsi: PsiElement?
  val javaPsi: PsiElement?
  val uastParent: UElement?
}

fun UElement?.getSourcePsiElement(): PsiElement? = this?.sourcePsi
