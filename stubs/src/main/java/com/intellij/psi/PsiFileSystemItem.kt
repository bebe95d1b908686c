// Stand-in for the IDE platform's PSI of a file or directory, and of a directory.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem : PsiElement {
  val virtualFile: VirtualFile
}

interface PsiDirectory : PsiFileSystemItem
