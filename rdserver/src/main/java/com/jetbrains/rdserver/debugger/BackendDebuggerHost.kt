package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap

/** The debugger UI of each client: whether its debugger tool window is shown as a component (lux) rather than as a model. */
object BackendDebuggerHost {
  private val luxDebugger = ConcurrentHashMap<ClientAppSession, Boolean>()

  fun setUseLuxDebugger(session: ClientAppSession, value: Boolean) { luxDebugger[session] = value }

  fun useLuxDebugger(session: ClientAppSession): Boolean = luxDebugger[session] ?: false
}
