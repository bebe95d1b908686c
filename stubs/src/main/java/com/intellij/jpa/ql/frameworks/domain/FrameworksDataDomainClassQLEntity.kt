// Stand-in for the IDE platform's domain-class query entity: by default its attributes are the class's non-static fields.
package com.intellij.jpa.ql.frameworks.domain

import com.intellij.jpa.ql.model.QlAttribute
import com.intellij.jpa.ql.model.QlEntity
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier

open class FrameworksDataDomainClassQLEntity(private val psiClass: PsiClass) : QlEntity {
  override fun getName(): String = psiClass.name ?: ""
  override fun getPsiElement(): PsiElement = psiClass
  override fun getAttributes(): List<QlAttribute> =
    psiClass.allFields.filter { !it.hasModifierProperty(PsiModifier.STATIC) }.map { FrameworksDataDomainClassQLAttribute(it.name, it) }
  override fun toString() = getName()
}
