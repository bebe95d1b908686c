/*
 * Defines TransportRequest, a sealed class that pairs a target URI with a body, and one subclass
 * per kind of server call. Each subclass only fixes the body's type: a payload, a query, or the
 * bare string of a one-time token. Being sealed, a when over requests can cover every kind without
 * an else branch.
 */
package com.intellij.cwm.client.transport.requests

import com.jetbrains.codeWithMe.model.ConnectPayload
import com.jetbrains.codeWithMe.model.DisconnectPayload
import com.jetbrains.codeWithMe.model.LegacyConnectPayload
import com.jetbrains.codeWithMe.model.LegacyDisconnectPayload
import com.jetbrains.codeWithMe.model.ReauthenticatePayload
import com.jetbrains.codeWithMe.model.ResponseQuery
import com.jetbrains.codeWithMe.model.ResultQuery
import java.net.URI

/** An HTTP request to the server at [uri] with its body. */
sealed class TransportRequest(val uri: URI, val body: Any)

class ConnectRequest(uri: URI, payload: ConnectPayload) : TransportRequest(uri, payload)
class DisconnectRequest(uri: URI, payload: DisconnectPayload) : TransportRequest(uri, payload)
/**
 * The legacy variants carry the older payload types next to ConnectRequest and DisconnectRequest.
 */
class LegacyConnectRequest(uri: URI, payload: LegacyConnectPayload) : TransportRequest(uri, payload)
class LegacyDisconnectRequest(uri: URI, payload: LegacyDisconnectPayload) : TransportRequest(uri, payload)
class FetchResponseRequest(uri: URI, query: ResponseQuery) : TransportRequest(uri, query)
class FetchResultRequest(uri: URI, query: ResultQuery) : TransportRequest(uri, query)
class ReauthenticateRequest(uri: URI, payload: ReauthenticatePayload) : TransportRequest(uri, payload)
class OneTimeTokenRequest(uri: URI, token: String) : TransportRequest(uri, token)
