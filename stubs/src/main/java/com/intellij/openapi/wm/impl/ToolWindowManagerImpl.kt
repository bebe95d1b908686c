// Stand-in for the IDE platform's tool window manager implementation: adds activation of a tool window.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

abstract class ToolWindowManagerImpl(project: Project) : ToolWindowManager(project) {
  abstract fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean)
}
