// Stand-in for the IDE platform's project roots helpers: the unloaded module that has a directory as content root, and the module a selected element stands for.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ProjectRootsUtil {
  @JvmStatic fun findUnloadedModuleByContentRoot(root: VirtualFile, project: Project): String? =
    ModuleManager.getInstance(project).unloadedModuleDescriptions.firstOrNull { root in it.contentRoots }?.name
}

fun moduleContext(project: Project, element: Any?): Module? =
  (element as? Module)?.takeIf { it in ModuleManager.getInstance(project).modules }

fun moduleContexts(project: Project, elements: Array<out Any?>): List<Module> = elements.mapNotNull { moduleContext(project, it) }
