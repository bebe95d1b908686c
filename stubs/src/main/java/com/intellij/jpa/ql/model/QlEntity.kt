// Stand-in for the IDE platform's query-language entity: a named entity with attributes.
package com.intellij.jpa.ql.model

import com.intellij.psi.PsiElement

interface QlEntity {
  fun getName(): String
  fun getAttributes(): List<QlAttribute>
  fun getPsiElement(): PsiElement?
}
