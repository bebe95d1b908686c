// Stand-in for the JPA model's PSI helpers.
package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType

/** A field's type or a method's return type; null for other members. */
fun PsiMember.getType(): PsiType? = (this as? PsiField)?.type ?: (this as? PsiMethod)?.returnType

fun PsiElement.module(): Module? = ModuleUtilCore.findModuleForPsiElement(this)

fun PsiModifierListOwner.hasOneOfAnnotations(vararg annotationFqns: String): Boolean = annotationFqns.any { hasAnnotation(it) }
