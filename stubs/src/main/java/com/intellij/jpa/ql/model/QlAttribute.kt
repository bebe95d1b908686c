// Stand-in for the IDE platform's query-language attribute: a named, typed attribute of a query entity.
package com.intellij.jpa.ql.model

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType

interface QlAttribute {
  fun getName(): String
  fun getPsiType(): PsiType?
  fun getPsiElement(): PsiElement?
}
