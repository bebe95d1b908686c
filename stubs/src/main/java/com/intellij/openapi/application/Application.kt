// Stand-in for the IDE application: a service registry that runs "later" work on the Swing thread.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager

open class Application : ComponentManager() {
  fun invokeLater(runnable: Runnable) = javax.swing.SwingUtilities.invokeLater(runnable)
  fun isDispatchThread(): Boolean = javax.swing.SwingUtilities.isEventDispatchThread()
  val isHeadlessEnvironment: Boolean get() = java.awt.GraphicsEnvironment.isHeadless()
  val messageBus: com.intellij.util.messages.MessageBus = com.intellij.util.messages.MessageBus()
}
