// Stand-in for the IDE platform's PsiFile: a parsed source file with its module, modification count, virtual file (by name) and directory.
package com.intellij.psi

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

interface PsiFile : PsiFileSystemItem {
  override val virtualFile: VirtualFile get() = VirtualFile(name)
  val containingDirectory: PsiDirectory? get() = null
  val name: String
  val module: Module?
  val modificationStamp: Long
  val classes: Array<PsiClass>
}
