// Stand-in for the protocol's browser resource models: a browser's resource-request call, the request sent, and the response with its data-chunk call.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

data class RdCefHeader(val name: String, val value: String)

data class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>)

class RdCefFrame(val id: String, val url: String)

data class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

class RdCefResponse(
  val status: Int,
  val errorCode: Int,
  val statusText: String,
  val mimeType: String,
  val headers: List<RdCefHeader>,
  val length: Int,
  val redirectUrl: String?,
) {
  /** Asks for the next chunk of the response data, of at most the size given. */
  val nextDataChunk: RdCall<Int, ByteArray> = RdCall()

  override fun toString(): String = "RdCefResponse(status=$status, mimeType=$mimeType, length=$length)"
}

class RdCefBrowser {
  val resourceRequest: RdCall<RdCefResourceRequest, RdCefResponse> = RdCall()
}
