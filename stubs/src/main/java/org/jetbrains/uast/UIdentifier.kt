// Stand-in for UAST's UIdentifier: the name token of a declaration or annotation.
package org.jetbrains.uast

import com.intellij.psi.PsiElement

class UIdentifier(override val sourcePsi: PsiElement?, override val uastParent: UElement?, val name: String) : UElement {
  override val javaPsi: PsiElement? get() = sourcePsi
}
