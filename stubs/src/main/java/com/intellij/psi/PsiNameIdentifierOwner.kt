// Stand-in for the IDE platform's PsiNameIdentifierOwner: a declaration with a name token.
package com.intellij.psi

interface PsiNameIdentifierOwner : PsiElement {
  val nameIdentifier: PsiIdentifier?
  val identifyingElement: PsiElement? get() = nameIdentifier
}
