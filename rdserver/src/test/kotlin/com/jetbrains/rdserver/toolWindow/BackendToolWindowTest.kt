/*
 * Checks a BackendToolWindow for a guest session. Init should call the factory's init under the
 * guest's client id, and show, activate and hide should change visibility and activity. The
 * anchor, stripe title and title should follow the BeToolWindow model and the content the factory
 * adds. The manager is registered as the project's ToolWindowManager, and the window is registered
 * with it before init runs.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import javax.swing.JComponent
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendToolWindowTest {
  @Test
  fun `init runs the factory, show hide and activate go through the manager, and the window follows its model`() {
    val project = Project("p")
    // Registers the manager as the project's ToolWindowManager service before the window is
    // created.
    val manager = BackendServerToolWindowManager(project).also { project.registerService(ToolWindowManager::class.java, it) }
    val session = ClientProjectSession(ClientId("guest-2"), project)
    val model = BeToolWindow(BeTextBox(Property("Terminal")), BeToolWindowPosition.Bottom, canCloseContents = true, sideTool = false)
    val calls = mutableListOf<String>()
    val factory = object : ToolWindowFactory {
      // Records the window id and the current client id, so "init Terminal for guest-2" shows that
      // init ran under the session's client.
      override fun init(toolWindow: ToolWindow) { calls += "init ${toolWindow.id} for ${ClientId.current.value}" }
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        // The content's display name "Local" is what the window's title is expected to be.
        toolWindow.contentManager.addContent(object : Content {
          override val displayName = "Local"
          override val component: JComponent = JLabel("$")
        })
      }
    }
    val lifetime = LifetimeDefinition()
    val toolWindow = BackendToolWindow("Terminal", session, model, factory, lifetime)
    manager.registerToolWindow(session.clientId, toolWindow, model)

    toolWindow.init()
    assertEquals(listOf("init Terminal for guest-2"), calls)
    // Right after init the window is available but not yet visible.
    assertTrue(toolWindow.isAvailable && !toolWindow.isVisible)
    toolWindow.show(null)
    // Showing the window makes it visible without activating it. Only activate sets isActive.
    assertTrue(toolWindow.isVisible && !toolWindow.isActive)
    toolWindow.activate(null, true, false)
    assertTrue(toolWindow.isActive)
    toolWindow.hide(null)
    assertFalse(toolWindow.isVisible || toolWindow.isActive)
    // Changing the model's title text should change only the stripe title to "Shell". The title
    // stays the content's "Local", and the Bottom position gives ToolWindowAnchor.BOTTOM.
    model.title.text.set("Shell")
    assertEquals(listOf(ToolWindowAnchor.BOTTOM, "Shell", "Local"), listOf(toolWindow.anchor, toolWindow.stripeTitle, toolWindow.title))
    lifetime.terminate()
  }
}
