package com.jetbrains.rdserver.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.Solution

/** Delivers the messages of a client's protocol extensions once its project session is ready. */
class PerClientProtocolExtListenerManager {
  private val delivering = HashMap<ClientProjectSession, Solution>()

  fun startDeliveringMessages(session: ClientProjectSession, solution: Solution) = synchronized(delivering) { delivering[session] = solution }
}
