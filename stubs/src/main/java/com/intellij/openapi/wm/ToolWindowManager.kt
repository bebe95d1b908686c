// Stand-in for the IDE platform's tool window manager: the project's service that shows, hides, activates and unregisters tool windows by id.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

abstract class ToolWindowManager(val project: Project) {
  abstract fun showToolWindow(id: String)
  abstract fun hideToolWindow(id: String, moveFocus: Boolean)
  abstract fun isActiveToolWindow(id: String): Boolean
  abstract fun unregisterToolWindow(id: String)

  companion object {
    @JvmStatic fun getInstance(project: Project): ToolWindowManager =
      project.getService(ToolWindowManager::class.java) ?: error("no tool window manager is registered for $project")
  }
}
