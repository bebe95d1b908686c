// Stand-in for the IDE platform's PsiAnnotationMemberValue: the value of an annotation attribute.
package com.intellij.psi

interface PsiAnnotationMemberValue : PsiElement
