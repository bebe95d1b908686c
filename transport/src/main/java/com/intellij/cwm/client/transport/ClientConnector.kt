/*
 * Sends a client's session lifecycle calls (connect, disconnect, reauthenticate, one-time-token
 * redemption) and its response and result queries to a server as HTTP requests built around the
 * endpoint's URI. Connect, disconnect and reauthenticate require either a session id from
 * RestTransport or a SessionEndpoint, whose clientId and clientToken go into the payload. All
 * calls except one-time-token redemption go through invokeRequest, which turns a 404 into
 * EndpointNotFoundException when there is no session id. Connect and disconnect retry with a
 * legacy request on IOException. Log and error messages come from decrypt, which reads the
 * companion's stored strings and caches each result.
 */
package com.intellij.cwm.client.transport

import com.intellij.cwm.client.transport.requests.ConnectRequest
import com.intellij.cwm.client.transport.requests.DisconnectRequest
import com.intellij.cwm.client.transport.requests.FetchResponseRequest
import com.intellij.cwm.client.transport.requests.FetchResultRequest
import com.intellij.cwm.client.transport.requests.LegacyConnectRequest
import com.intellij.cwm.client.transport.requests.LegacyDisconnectRequest
import com.intellij.cwm.client.transport.requests.OneTimeTokenRequest
import com.intellij.cwm.client.transport.requests.ReauthenticateRequest
import com.intellij.cwm.client.transport.requests.TransportRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.ClientIdentity
import com.jetbrains.codeWithMe.model.ConnectPayload
import com.jetbrains.codeWithMe.model.DisconnectPayload
import com.jetbrains.codeWithMe.model.LegacyConnectPayload
import com.jetbrains.codeWithMe.model.LegacyDisconnectPayload
import com.jetbrains.codeWithMe.model.OneTimeTokenResult
import com.jetbrains.codeWithMe.model.ReauthenticatePayload
import com.jetbrains.codeWithMe.model.ResponseData
import com.jetbrains.codeWithMe.model.ResponseQuery
import com.jetbrains.codeWithMe.model.ResultData
import com.jetbrains.codeWithMe.model.ResultQuery
import com.jetbrains.codeWithMe.model.TransportDescriptor

import java.io.IOException
import java.net.URI

/**
 * REST transport implementation that sends its requests to the server over HTTP
 */
class ClientConnector(private val endpoint: ServerEndpoint) : RestTransport(endpoint) , ClientTransport {

  /**
   * Parsed again from endpoint.url on every read, so a malformed URL throws URISyntaxException
   * when a request is built, not when the connector is constructed.
   */
  override val uri: URI
    get() = URI(endpoint.url)

  /**
   * Fails fast with IllegalArgumentException before any request when there is neither a session id
   * nor a SessionEndpoint. IOException triggers a legacy retry, and any other Throwable is logged
   * as a warning and swallowed, so the caller returns normally.
   */
  override fun connect(transport: TransportDescriptor, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
    val sessionId = RestTransport.sessionId()
    if (sessionId == null && endpoint !is SessionEndpoint) {
      throw IllegalArgumentException(decrypt(1976666670 + 9030, 1976666670 + 22869, 49308542845043L.toInt()))
    }
    try {
      // The moniker identity is sent only when there is no session id, while the user subject is
      // wrapped whenever it is non-null. Example: with a SessionEndpoint, no session id and
      // moniker "m", the payload carries clientId, clientToken and ClientIdentity("m"); with a
      // session id, the moniker is dropped.
      val requestEntity = ConnectRequest(
        uri,
        ConnectPayload(
          (endpoint as? SessionEndpoint)?.clientId,
          (endpoint as? SessionEndpoint)?.clientToken,
          transport,
          connectionClientId,
          if (sessionId == null && connectedClientMoniker != null) ClientIdentity(connectedClientMoniker) else null,
          connectedUserSubject?.let(::ClientIdentity)
        )
      )
      // Which catch branch below handles a failure depends only on whether the thrown exception is
      // an IOException.
      invokeRequest<EmptyResponse>(requestEntity)
    } catch (e: IOException) {
      // The legacy payload carries only the transport and connection client id: no endpoint
      // credentials and no identities.
      RestTransport.logger.info(decrypt(1976666670 + 9029, -1976666670 - 22958, 49308542845043L.toInt()), e)
      // fall back to the legacy endpoint; failures here are not caught
      sendRequest<EmptyResponse>(
        LegacyConnectRequest(
          uri,
          LegacyConnectPayload(transport, connectionClientId)
        )
      )
    } catch (t: Throwable) {
      // This also catches Errors and the exceptions rethrown by invokeRequest that are not
      // IOExceptions, so none of them reach the caller.
      RestTransport.logger.warn(decrypt(1976666670 + 9028, -1976666670 - 28121, 49308542845043L.toInt()), t)
      return
    }
  }

  /**
   * Mirrors connect, adding the connection time and disconnect reason, and applies the same
   * session precondition, legacy fallback and swallowing of non-IO failures.
   */
  override fun disconnect(transport: TransportDescriptor, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String, disconnectedClientMoniker: String?, disconnectedUserSubject: String?) {
    val sessionId = RestTransport.sessionId()
    if (sessionId == null && endpoint !is SessionEndpoint) {
      throw IllegalArgumentException(decrypt(-1414066690, -1414045756, 16674477105395L.toInt()))
    }
    try {
      // The same moniker rule as in connect applies: it is included only without a session id, and
      // the subject is included whenever it is non-null.
      val requestEntity = DisconnectRequest(
        uri,
        DisconnectPayload(
          (endpoint as? SessionEndpoint)?.clientId,
          (endpoint as? SessionEndpoint)?.clientToken,
          transport,
          connectionTimeMs,
          disconnectReason,
          connectionClientId,
          if (sessionId == null && disconnectedClientMoniker != null) ClientIdentity(disconnectedClientMoniker) else null,
          disconnectedUserSubject?.let(::ClientIdentity)
        )
      )
      invokeRequest<EmptyResponse>(requestEntity)
    } catch (e: IOException) {
      // The legacy retry keeps the time and reason but drops the credentials and both identities.
      RestTransport.logger.info(decrypt(-1414066691, -1414040960, 16674477105395L.toInt()), e)
      // fall back to the legacy endpoint; failures here are not caught
      sendRequest<EmptyResponse>(
        LegacyDisconnectRequest(
          uri,
          LegacyDisconnectPayload(transport, connectionTimeMs, disconnectReason, connectionClientId)
        )
      )
    } catch (t: Throwable) {
      // Non-IO failures end here as a warning, so disconnect never reports them to its caller.
      RestTransport.logger.warn(decrypt(-1414066692, -1414056597, 16674477105395L.toInt()), t)
      return
    }
  }

  /**
   * Has no session precondition and no fallback, so any exception from invokeRequest propagates
   * unchanged to the caller.
   */
  override fun fetchResponse(request: ResponseQuery): ResponseData {
    val requestEntity = FetchResponseRequest(uri, request)
    return invokeRequest<ResponseData>(requestEntity)
  }

  /**
   * Behaves like fetchResponse; the reified type argument makes the body deserialize as
   * ResultData.
   */
  override fun fetchResult(request: ResultQuery): ResultData {
    val requestEntity = FetchResultRequest(uri, request)
    return invokeRequest<ResultData>(requestEntity)
  }

  /**
   * Uses the same precondition as connect but sends only the endpoint credentials, which are null
   * unless the endpoint is a SessionEndpoint. There is no legacy fallback, so failures propagate.
   */
  override fun reauthenticate() {
    val sessionId = RestTransport.sessionId()
    if (sessionId == null && endpoint !is SessionEndpoint) {
      throw IllegalArgumentException(decrypt(1879412730 - 13064, 1879412730 - 33074, 126068295643647L.toInt()))
    }
    val requestEntity = ReauthenticateRequest(
      uri,
      ReauthenticatePayload(
        (endpoint as? SessionEndpoint)?.clientId,
        (endpoint as? SessionEndpoint)?.clientToken
      )
    )
    invokeRequest<EmptyResponse>(requestEntity)
  }

  /**
   * Has the inverse precondition: it is allowed only when no session id exists and the endpoint is
   * a OneTimeTokenEndpoint. It calls sendRequest directly, so a 404 stays an
   * ErrorHttpResponseException instead of being mapped.
   */
  override fun redeemOneTimeToken(oneTimeToken: String): OneTimeTokenResult {
    val sessionId = RestTransport.sessionId()
    if (sessionId != null || endpoint !is OneTimeTokenEndpoint) {
      throw IllegalArgumentException(decrypt(-553508610 - -22111, 553508610 - 19895, 39746180848214L.toInt()))
    }
    val requestEntity = OneTimeTokenRequest(uri, oneTimeToken)
    // Only the first component of sendRequest's result, the response body, is returned.
    return sendRequest<OneTimeTokenResult>(requestEntity).first
  }

  /**
   * Inline and reified so the caller's response type reaches sendRequest. The session id is read
   * before sending and decides how an HTTP error is rethrown.
   */
  private inline fun <reified TResp> invokeRequest(request: TransportRequest): TResp {
    val sessionId = RestTransport.sessionId()

    try {
      return sendRequest<TResp>(request).first
    } catch (e: ErrorHttpResponseException) {
      // Example: with no session id and code 404, EndpointNotFoundException is thrown with the
      // presentable message and the original as cause. With a session id, or any other code, the
      // original exception is rethrown.
      if (sessionId == null && e.responseCode == 404) throw EndpointNotFoundException(e.presentableMessage, e) else throw e
    }
  }

  companion object {
    /**
     * Holds 17 slots filled by the init block through unmask; decrypt indexes into it.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Per-index cache that stays null until decrypt first computes that slot.
     */
    private val decryptedStrings: Array<String?>

    /**
     * Processes two blocks in turn, each with its own starting chunk length and key. Every chunk
     * is unmasked and stored at the next index, and lastBlock stops the loop after the second
     * block.
     */
    init {
      val strings = arrayOfNulls<String>(17)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 13
      var key = 3
      var position = -1
      var lastBlock = false
      // each block holds length-prefixed chunks; the first chunk's length is given up front
      while (true) {
        // Position starts at -1, so this increment lands on the first chunk and, on later passes,
        // steps over the length character.
        position++
        strings[count++] = unmask(data.substring(position, position + chunkLength), key)
        position += chunkLength
        // If data remains, the character at position holds the next chunk's length as its code.
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        if (lastBlock) break
        // Resets state for the second block; position goes back to -1 so the pre-increment starts
        // it at index 0.
        data = ""
        dataLength = data.length
        chunkLength = 54
        key = 87
        position = -1
        lastBlock = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(17)
    }

    /**
     * XORs each character with key xor a salt that cycles through seven values by index, so
     * applying it twice with the same key restores the input. The do-while touches index 0 before
     * checking the size, so chunk must be non-empty.
     */
    private fun unmask(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var i = 0
      do {
        // Example: at i = 9, 9 % 7 is 2, so the character is XORed with key xor 120.
        val salt = when (i % 7) {
          0 -> 4
          1 -> 34
          2 -> 120
          3 -> 46
          4 -> 7
          5 -> 117
          else -> 28
        }
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
        i++
      } while (i < chars.size)
      return String(chars).intern()
    }

    /**
     * The slot is the low 16 bits of id xor salt xor a fixed constant. Seed and salt then derive
     * two byte keys that decode even and odd positions separately.
     */
    private fun decrypt(id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor 0xffffed04.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      // The index must be below 17 and the slot must be filled, or this throws.
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift comes from the low byte of the first stored character, mapped through keyFor.
      val shift = keyFor(chars[0].code and 0xff)
      val mixed = seed xor salt
      // The key is wrapped into 0..255. Example: a low byte of 10 with a shift of 30 gives -20,
      // which becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // After each character, its parity's key is rotated right by 3 within 8 bits and XORed with
      // the decoded character, so each output depends on every earlier decoded character of the
      // same parity. Example: a key of 0x01 rotates to 0x20.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and stored, so later calls with the same index return this instance from the
      // cache.
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }

    /**
     * Maps each input from 0 to 254 to a fixed byte. Any other input yields 202; from decrypt,
     * which masks with 0xff, that can only be 255.
     */
    private fun keyFor(value: Int): Int = when (value) {
      0 -> 228; 1 -> 166; 2 -> 132; 3 -> 54; 4 -> 28; 5 -> 141; 6 -> 129; 7 -> 11
      8 -> 42; 9 -> 140; 10 -> 182; 11 -> 27; 12 -> 119; 13 -> 63; 14 -> 78; 15 -> 102
      16 -> 30; 17 -> 189; 18 -> 60; 19 -> 73; 20 -> 130; 21 -> 32; 22 -> 168; 23 -> 154
      24 -> 6; 25 -> 22; 26 -> 178; 27 -> 250; 28 -> 226; 29 -> 211; 30 -> 17; 31 -> 112
      32 -> 37; 33 -> 152; 34 -> 253; 35 -> 26; 36 -> 98; 37 -> 157; 38 -> 142; 39 -> 14
      40 -> 71; 41 -> 229; 42 -> 92; 43 -> 35; 44 -> 36; 45 -> 216; 46 -> 3; 47 -> 43
      48 -> 53; 49 -> 120; 50 -> 169; 51 -> 57; 52 -> 174; 53 -> 222; 54 -> 213; 55 -> 173
      56 -> 126; 57 -> 153; 58 -> 248; 59 -> 47; 60 -> 87; 61 -> 240; 62 -> 218; 63 -> 108
      64 -> 101; 65 -> 94; 66 -> 191; 67 -> 76; 68 -> 192; 69 -> 121; 70 -> 193; 71 -> 134
      72 -> 176; 73 -> 100; 74 -> 104; 75 -> 159; 76 -> 31; 77 -> 172; 78 -> 252; 79 -> 82
      80 -> 210; 81 -> 44; 82 -> 7; 83 -> 246; 84 -> 38; 85 -> 77; 86 -> 83; 87 -> 97
      88 -> 9; 89 -> 80; 90 -> 0; 91 -> 109; 92 -> 19; 93 -> 29; 94 -> 90; 95 -> 203
      96 -> 194; 97 -> 107; 98 -> 185; 99 -> 122; 100 -> 225; 101 -> 13; 102 -> 96; 103 -> 241
      104 -> 188; 105 -> 149; 106 -> 167; 107 -> 217; 108 -> 143; 109 -> 40; 110 -> 99; 111 -> 115
      112 -> 116; 113 -> 110; 114 -> 251; 115 -> 224; 116 -> 21; 117 -> 147; 118 -> 74; 119 -> 234
      120 -> 131; 121 -> 219; 122 -> 233; 123 -> 136; 124 -> 220; 125 -> 67; 126 -> 20; 127 -> 199
      128 -> 209; 129 -> 158; 130 -> 171; 131 -> 144; 132 -> 95; 133 -> 164; 134 -> 114; 135 -> 70
      136 -> 118; 137 -> 68; 138 -> 12; 139 -> 207; 140 -> 190; 141 -> 187; 142 -> 66; 143 -> 236
      144 -> 39; 145 -> 117; 146 -> 89; 147 -> 179; 148 -> 223; 149 -> 235; 150 -> 123; 151 -> 64
      152 -> 125; 153 -> 175; 154 -> 56; 155 -> 200; 156 -> 5; 157 -> 238; 158 -> 162; 159 -> 84
      160 -> 111; 161 -> 33; 162 -> 254; 163 -> 59; 164 -> 91; 165 -> 183; 166 -> 237; 167 -> 113
      168 -> 170; 169 -> 181; 170 -> 16; 171 -> 79; 172 -> 75; 173 -> 208; 174 -> 65; 175 -> 137
      176 -> 50; 177 -> 198; 178 -> 214; 179 -> 212; 180 -> 232; 181 -> 146; 182 -> 10; 183 -> 127
      184 -> 15; 185 -> 24; 186 -> 88; 187 -> 58; 188 -> 255; 189 -> 150; 190 -> 1; 191 -> 155
      192 -> 85; 193 -> 135; 194 -> 196; 195 -> 106; 196 -> 69; 197 -> 151; 198 -> 86; 199 -> 239
      200 -> 8; 201 -> 61; 202 -> 93; 203 -> 204; 204 -> 4; 205 -> 231; 206 -> 227; 207 -> 197
      208 -> 163; 209 -> 55; 210 -> 51; 211 -> 242; 212 -> 124; 213 -> 18; 214 -> 145; 215 -> 195
      216 -> 206; 217 -> 139; 218 -> 138; 219 -> 205; 220 -> 184; 221 -> 72; 222 -> 215; 223 -> 133
      224 -> 177; 225 -> 34; 226 -> 201; 227 -> 244; 228 -> 128; 229 -> 156; 230 -> 103; 231 -> 25
      232 -> 165; 233 -> 243; 234 -> 249; 235 -> 52; 236 -> 2; 237 -> 23; 238 -> 62; 239 -> 180
      240 -> 186; 241 -> 160; 242 -> 49; 243 -> 148; 244 -> 48; 245 -> 81; 246 -> 45; 247 -> 105
      248 -> 41; 249 -> 247; 250 -> 46; 251 -> 245; 252 -> 161; 253 -> 221; 254 -> 230
      else -> 202
    }
  }
}
