// Stand-in for the IDE platform's domain-class query attribute: a named field or getter of a domain class.
package com.intellij.jpa.ql.frameworks.domain

import com.intellij.jpa.ql.model.QlAttribute
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

open class FrameworksDataDomainClassQLAttribute(private val name: String, private val member: PsiMember) : QlAttribute {
  override fun getName(): String = name
  override fun getPsiType(): PsiType? = (member as? PsiField)?.type ?: (member as? PsiMethod)?.returnType
  override fun getPsiElement(): PsiElement = member
  override fun toString() = "$name: ${getPsiType()?.presentableText}"
}
