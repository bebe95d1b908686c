// Stand-in for the IDE platform's project roots helpers: the unloaded module that has a directory as content root, and the module a selected element stands for (the module itself, or a directory that is its content root).
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

object ProjectRootsUtil {
  @JvmStatic fun findUnloadedModuleByContentRoot(root: VirtualFile, project: Project): String? =
    ModuleManager.getInstance(project).unloadedModuleDescriptions.firstOrNull { root in it.contentRoots }?.name
}

fun moduleContext(project: Project, element: Any?): Module? = ModuleManager.getInstance(project).modules.firstOrNull {
  it == element || element is PsiDirectory && element.virtualFile in it.contentRoots
}

fun moduleContexts(project: Project, elements: Array<out Any?>): List<Module> = elements.mapNotNull { moduleContext(project, it) }
