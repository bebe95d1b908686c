// Stand-in for UAST's UMethod.
package org.jetbrains.uast

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

/**
 * Lacks the real UMethod's uastBody and isConstructor.
 */
interface UMethod : UDeclaration {
  override val javaPsi: PsiMethod
  val name: String
  val returnType: PsiType?
  val uastParameters: List<UParameter>
}
