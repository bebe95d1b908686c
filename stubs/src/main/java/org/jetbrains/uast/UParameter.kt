// Stand-in for UAST's UParameter.
package org.jetbrains.uast

import com.intellij.psi.PsiParameter

interface UParameter : UVariable {
  override val javaPsi: PsiParameter
}
