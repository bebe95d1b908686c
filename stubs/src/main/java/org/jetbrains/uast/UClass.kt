// Stand-in for UAST's UClass.
package org.jetbrains.uast

import com.intellij.psi.PsiClass

interface UClass : UDeclaration {
  override val javaPsi: PsiClass
  val methods: Array<UMethod>
}
