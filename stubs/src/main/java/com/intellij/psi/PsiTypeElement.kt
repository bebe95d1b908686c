// Stand-in for the IDE platform's PsiTypeElement: the written type of a declaration.
package com.intellij.psi

interface PsiTypeElement : PsiElement {
  val type: PsiType
}
