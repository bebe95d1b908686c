// Stand-in for UAST's UDeclaration: a class, method or variable with modifiers and a name anchor.
package org.jetbrains.uast

import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner

interface UDeclaration : UAnnotated {
  override val javaPsi: PsiModifierListOwner
  val uastAnchor: UIdentifier?
  val isStatic: Boolean get() = javaPsi.hasModifierProperty(PsiModifier.STATIC)
}
