/*
 * Declares ClientTransport, the calls a client makes to the server at uri: reporting that a
 * transport connected or disconnected, fetching responses and results for queries,
 * reauthenticating and redeeming one-time tokens. ServerEndpoint holds the URL, and
 * SessionEndpoint adds a session's client id and token.
 */
package com.intellij.cwm.client.transport

import com.jetbrains.codeWithMe.model.OneTimeTokenResult
import com.jetbrains.codeWithMe.model.ResponseData
import com.jetbrains.codeWithMe.model.ResponseQuery
import com.jetbrains.codeWithMe.model.ResultData
import com.jetbrains.codeWithMe.model.ResultQuery
import com.jetbrains.codeWithMe.model.TransportDescriptor
import java.net.URI

/** How a client tells the server about its connections. */
interface ClientTransport {
  val uri: URI
  fun connect(transport: TransportDescriptor, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)
  fun disconnect(transport: TransportDescriptor, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String,
                 disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
  fun fetchResponse(request: ResponseQuery): ResponseData
  fun fetchResult(request: ResultQuery): ResultData
  fun reauthenticate()
  fun redeemOneTimeToken(oneTimeToken: String): OneTimeTokenResult
}

/**
 * Open so that subclasses add their own data while sharing url.
 */
open class ServerEndpoint(val url: String)

class SessionEndpoint(url: String, val clientId: String, val clientToken: String) : ServerEndpoint(url)

class OneTimeTokenEndpoint(url: String) : ServerEndpoint(url)
