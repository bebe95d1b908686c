// Stand-in for the IDE platform's PsiFile: a parsed source file with its module and modification count.
package com.intellij.psi

import com.intellij.openapi.module.Module

interface PsiFile : PsiElement {
  val name: String
  val module: Module?
  val modificationStamp: Long
  val classes: Array<PsiClass>
}
