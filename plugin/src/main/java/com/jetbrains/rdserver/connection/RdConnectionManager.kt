/*
 * Holds the backend's connection lookups: client connections by transport, and a registry that
 * leads from a client id to its holder, session and split connection. Both lookups throw
 * IllegalStateException instead of returning null when nothing is registered for the key.
 */
package com.jetbrains.rdserver.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.impl.SplitConnection
import com.intellij.platform.split.connection.impl.transport.model.TransportInfo

/** The backend's client connections, by client id and by the transport they run over. */
class RdConnectionManager(private val connectionRegistry: ConnectionRegistry,
                          private val clientConnections: Map<TransportInfo, ClientConnection>) {
  fun getConnectionRegistry(): ConnectionRegistry = connectionRegistry

  fun getClientConnection(transport: TransportInfo): ClientConnection =
    clientConnections[transport] ?: throw IllegalStateException("no client connection over ${transport.getTransportType()}")

  class ConnectionRegistry(private val clients: Map<ClientId, ClientHolder>) {
    // Reaching a client's connection takes three steps:
    // getClientHolder(id).getSession().getConnection().
    fun getClientHolder(clientId: ClientId): ClientHolder = clients[clientId] ?: throw IllegalStateException("no client $clientId")
  }

  class ClientHolder(private val session: ConnectionSession) {
    fun getSession(): ConnectionSession = session
  }

  class ConnectionSession(private val connection: SplitConnection) {
    fun getConnection(): SplitConnection = connection
  }

  class ClientConnection(private val clientAnonymizedInstallId: String) {
    fun getClientAnonymizedInstallId(): String = clientAnonymizedInstallId
  }
}
