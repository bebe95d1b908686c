// Stand-in for the IDE platform's content manager watcher: a tool window is available while its content manager has contents.
package com.intellij.ide.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  @JvmStatic fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    toolWindow.isAvailable = contentManager.contentCount > 0
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentAdded(content: Content) { toolWindow.isAvailable = true }
      override fun contentRemoved(content: Content) { toolWindow.isAvailable = contentManager.contentCount > 0 }
    })
  }
}
