package com.intellij.cwm.client.transport

import com.intellij.cwm.client.transport.requests.TransportRequest
import com.intellij.openapi.diagnostic.logger
import java.io.IOException

/** Base of the transports that talk to a server over HTTP. */
open class RestTransport(private val endpoint: ServerEndpoint) {
  /** Sends the request and gives the decoded answer with its HTTP status. */
  protected fun <T> sendRequest(request: TransportRequest): Pair<T, Int> =
    throw IOException("no HTTP client for ${request.uri} (${endpoint.url})")

  companion object {
    val logger = logger<RestTransport>()

    /** The id of the session this process joined, if any. */
    fun sessionId(): String? = System.getProperty("cwm.session.id")
  }
}

object EmptyResponse

class EndpointNotFoundException(message: String?, cause: Throwable) : IOException(message, cause)
