/*
 * Keeps a backend tool window's contents in the order they were added, tracks the selected one and
 * tells registered listeners of each add and remove after the list has changed. Adding selects the
 * content only when nothing is selected yet. Removing the selected content moves the selection to
 * the first remaining one. Copy-on-write lists let listener loops run over a snapshot.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/** The contents of a backend tool window: the first content added is selected; its panel shows an empty text while there is none. */
class BackendContentManager(val toolWindow: BackendToolWindow) : ContentManager, Disposable {
  private val contents = CopyOnWriteArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()

  private class ContentPanel : JPanel(), ComponentWithEmptyText {
    override val emptyText: StatusText = StatusText()
  }

  override val component: JComponent = ContentPanel()

  override var selectedContent: Content? = null
    private set

  override val contentCount: Int get() = contents.size

  override fun addContent(content: Content) {
    contents += content
    // Later additions leave the current selection as it is.
    if (selectedContent == null) selectedContent = content
    listeners.forEach { it.contentAdded(content) }
  }

  override fun removeContent(content: Content): Boolean {
    if (!contents.remove(content)) return false
    // With contents [a, b], removing a selects b; removing the last content leaves the selection
    // null.
    if (selectedContent == content) selectedContent = contents.firstOrNull()
    // Listeners are told only of contents that were actually present.
    listeners.forEach { it.contentRemoved(content) }
    return true
  }

  override fun addContentManagerListener(listener: ContentManagerListener) { listeners += listener }

  override fun dispose() {
    // Listeners hear nothing of the contents cleared here.
    contents.clear()
    listeners.clear()
    selectedContent = null
  }
}
