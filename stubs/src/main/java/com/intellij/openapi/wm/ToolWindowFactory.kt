// Stand-in for the IDE platform's tool window factory: says whether the tool window is available, sets it up, fills its content and may manage it while it lives.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
  fun shouldBeAvailable(project: Project): Boolean = true
  fun init(toolWindow: ToolWindow) {}
  suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) {}
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}
