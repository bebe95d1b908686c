package com.jetbrains.rdserver.async

import com.intellij.platform.split.connection.D.g.g.StartedConnection
import com.intellij.platform.split.connection.D.Wire
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdserver.connection.ConnectionNegotiator
import com.jetbrains.rdserver.connection.ConnectionState
import java.util.concurrent.CompletableFuture

/**
 * Takes the connections that were started and the wires that negotiate, and asks for the host's confirmation.
 */
interface ConnectionHandler {
  fun handleConnection(lifetime: Lifetime, connection: StartedConnection, scheduler: IScheduler, preferEdt: Boolean)

  fun askForConfirmationIfNeeded(name: String, source: ServerLogSource, wire: Wire, state: CompletableFuture<ConnectionState>)

  fun removeNegotiator(negotiator: ConnectionNegotiator)
}
