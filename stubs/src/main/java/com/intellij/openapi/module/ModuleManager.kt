// Stand-in for the IDE platform's module manager: the project's modules and the descriptions of its unloaded modules, as the IDE registers them.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class UnloadedModuleDescription(val name: String, val contentRoots: List<VirtualFile>)

class ModuleManager(val project: Project) {
  val modules: MutableList<Module> = CopyOnWriteArrayList()
  val unloadedModuleDescriptions: MutableList<UnloadedModuleDescription> = CopyOnWriteArrayList()

  fun getUnloadedModuleDescription(name: String): UnloadedModuleDescription? = unloadedModuleDescriptions.firstOrNull { it.name == name }

  companion object {
    @JvmStatic fun getInstance(project: Project): ModuleManager = synchronized(project) {
      project.getService(ModuleManager::class.java) ?: ModuleManager(project).also { project.registerService(ModuleManager::class.java, it) }
    }
  }
}
