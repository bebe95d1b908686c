/*
 * Plain data classes with generated equality. Connect and disconnect payloads both name the
 * transport and the connection client id. The legacy forms drop the client id, token and
 * identities, and disconnects add the connection time and the reason.
 */
package com.jetbrains.codeWithMe.model

// What a client sends to the server about its connections, and what it gets back.

data class ClientIdentity(val moniker: String)

/**
 * Describes a transport by its type and address, both held as text.
 */
data class TransportDescriptor(val type: String, val address: String)

data class ConnectPayload(val clientId: String?, val clientToken: String?, val transport: TransportDescriptor, val connectionClientId: String,
                          val connectedClient: ClientIdentity?, val connectedUser: ClientIdentity?)

data class DisconnectPayload(val clientId: String?, val clientToken: String?, val transport: TransportDescriptor, val connectionTimeMs: Long,
                             val disconnectReason: String, val connectionClientId: String,
                             val disconnectedClient: ClientIdentity?, val disconnectedUser: ClientIdentity?)

data class LegacyConnectPayload(val transport: TransportDescriptor, val connectionClientId: String)

data class LegacyDisconnectPayload(val transport: TransportDescriptor, val connectionTimeMs: Long, val disconnectReason: String,
                                   val connectionClientId: String)

/**
 * Carries only the client id and token, both nullable.
 */
data class ReauthenticatePayload(val clientId: String?, val clientToken: String?)

data class OneTimeTokenResult(val clientId: String, val clientToken: String)

/**
 * The query classes carry an id, and the data classes pair that same id with its text data.
 */
data class ResponseQuery(val id: String)
data class ResponseData(val id: String, val data: String)
data class ResultQuery(val id: String)
data class ResultData(val id: String, val data: String)
