// Stand-in for UAST's UVariable: a field or parameter.
package org.jetbrains.uast

import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable

interface UVariable : UDeclaration {
  override val javaPsi: PsiVariable
  val name: String?
  val type: PsiType
}
