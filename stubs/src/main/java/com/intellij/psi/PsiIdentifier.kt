// Stand-in for the IDE platform's PsiIdentifier: the name token of a declaration.
package com.intellij.psi

interface PsiIdentifier : PsiElement
