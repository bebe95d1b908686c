// Stand-in for the IDE platform's content manager: the contents (tabs) of a tool window, their component and listeners.
package com.intellij.ui.content

import javax.swing.JComponent

interface Content {
  val displayName: String
  val component: JComponent
}

interface ContentManagerListener {
  fun contentAdded(content: Content) {}
  fun contentRemoved(content: Content) {}
}

interface ContentManager {
  val component: JComponent
  val selectedContent: Content?
  val contentCount: Int
  fun addContent(content: Content)
  fun removeContent(content: Content): Boolean
  fun addContentManagerListener(listener: ContentManagerListener)
}
