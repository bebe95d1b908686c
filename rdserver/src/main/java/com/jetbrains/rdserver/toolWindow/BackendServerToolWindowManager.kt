/*
 * Keeps tool windows per client, keyed by client id and window id, and turns show, hide and
 * activate calls into states of that window's BeToolWindow model. Each call acts for the client
 * that is current when it runs. Calls for an id the current client has not registered do nothing.
 * A second map holds the window each client last activated, which isActiveToolWindow reads; hiding
 * or unregistering that window clears it.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import java.util.concurrent.ConcurrentHashMap

/** The backend's tool windows of a project, per client: showing, hiding and activating one sets the state of its model. */
class BackendServerToolWindowManager(project: Project) : ToolWindowManagerImpl(project) {
  private class Registered(val toolWindow: ToolWindow, val model: BeToolWindow)

  /**
   * Registering the same client and id again replaces the earlier entry.
   */
  private val toolWindows = ConcurrentHashMap<Pair<ClientId, String>, Registered>()
  private val activeIds = ConcurrentHashMap<ClientId, String>()

  fun registerToolWindow(clientId: ClientId, toolWindow: ToolWindow, model: BeToolWindow) {
    toolWindows[clientId to toolWindow.id] = Registered(toolWindow, model)
  }

  /** The host's own tool window of that id. */
  fun getHostToolWindow(id: String): ToolWindow? = toolWindows[ClientId.localId to id]?.toolWindow

  private fun current(id: String): Registered? = toolWindows[ClientId.current to id]

  override fun showToolWindow(id: String) {
    val window = current(id) ?: return
    // Showing never turns an Active window back to Shown.
    if (window.model.state.valueOrNull != BeToolWindowState.Active) window.model.state.set(BeToolWindowState.Shown)
  }

  override fun hideToolWindow(id: String, moveFocus: Boolean) {
    val window = current(id) ?: return
    window.model.state.set(BeToolWindowState.Hidden)
    // The two-argument remove drops the entry only when this id is the active one, so hiding
    // another window keeps the client's active id.
    activeIds.remove(ClientId.current, id)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val window = current(id) ?: return
    window.model.state.set(BeToolWindowState.Active)
    activeIds[ClientId.current] = id
    runnable?.run()
  }

  override fun isActiveToolWindow(id: String): Boolean = activeIds[ClientId.current] == id

  override fun unregisterToolWindow(id: String) {
    val window = toolWindows.remove(ClientId.current to id) ?: return
    activeIds.remove(ClientId.current, id)
    // The window is disposed only after both maps have forgotten it.
    Disposer.dispose(window.toolWindow.disposable)
  }
}
