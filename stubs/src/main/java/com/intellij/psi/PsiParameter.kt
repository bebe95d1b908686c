// Stand-in for the IDE platform's PsiParameter: a method parameter; its parent is the method.
package com.intellij.psi

interface PsiParameter : PsiVariable {
  val declarationScope: PsiMethod
}
