// Stand-in for the IDE platform's PsiUtilCore: the PSI of a virtual file, among the files and directories the IDE registered for the project.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import java.util.concurrent.ConcurrentHashMap

object PsiUtilCore {
  private val items = ConcurrentHashMap<Pair<Project, VirtualFile>, PsiFileSystemItem>()

  /** The IDE's part: makes [item] the PSI of its virtual file. */
  @JvmStatic fun register(item: PsiFileSystemItem) { items[item.project to item.virtualFile] = item }

  @JvmStatic fun findFileSystemItem(project: Project, file: VirtualFile): PsiFileSystemItem? = items[project to file]
}
