// Stand-in for the IDE platform's PsiLiteral: a literal with its value (a String for a string literal).
package com.intellij.psi

interface PsiLiteral : PsiAnnotationMemberValue {
  val value: Any?
}
