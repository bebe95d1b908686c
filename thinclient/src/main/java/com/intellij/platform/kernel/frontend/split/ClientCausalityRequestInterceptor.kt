/*
 * Attaches causality data to outgoing RPC calls and enforces it on their results. For each call
 * request, withClock adds the client's compressed vector clock from the bound transactor, then
 * withPatchEngine adds the frontend session's last queued async request id. Each step returns the
 * request unchanged when its data is missing. For each call result, a returned clock is decoded
 * and awaited, and a timeout is rethrown as an RPC causality timeout. Metadata keys and log texts
 * come from a string table that is built once at initialization and decoded lazily through a
 * shared cache.
 */
package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.Transactor
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.getClientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLoggers
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object ClientCausalityRequestInterceptor : RpcInterceptor {
  /**
   * These seven masks are cycled by character position (j % 7) and combined with the per-blob
   * xorKey in decodeStringTable. They must be declared above encryptedStrings, because object
   * properties initialize in textual order.
   */
  private val CHUNK_MASKS = intArrayOf(39, 93, 104, 98, 60, 95, 119)

  /**
   * decrypt indexes this table by the low byte of an entry's first character to get the shift it
   * subtracts from both starting keys.
   */
  private val BYTE_PERMUTATION = intArrayOf(
    65, 148, 202, 96, 157, 206, 26, 72, 238, 249,
    3, 71, 173, 125, 240, 40, 170, 131, 93, 121,
    245, 145, 234, 92, 95, 48, 146, 61, 41, 222,
    172, 153, 59, 230, 199, 97, 134, 235, 152, 89,
    50, 91, 117, 116, 175, 142, 174, 203, 30, 130,
    233, 55, 37, 246, 13, 167, 118, 104, 215, 69,
    21, 58, 88, 211, 216, 181, 201, 68, 2, 7,
    241, 166, 251, 4, 45, 196, 100, 20, 77, 35,
    57, 34, 27, 90, 29, 19, 85, 255, 80, 237,
    243, 82, 144, 6, 224, 25, 120, 254, 14, 195,
    74, 141, 67, 242, 44, 198, 151, 28, 171, 223,
    113, 32, 188, 51, 221, 54, 161, 200, 228, 232,
    107, 83, 239, 189, 9, 138, 119, 192, 184, 105,
    253, 64, 81, 111, 185, 164, 53, 162, 78, 155,
    12, 229, 210, 101, 1, 108, 163, 219, 8, 247,
    136, 137, 186, 209, 87, 135, 36, 24, 176, 208,
    123, 56, 244, 110, 0, 16, 252, 156, 126, 214,
    190, 150, 194, 63, 75, 31, 127, 218, 225, 52,
    147, 179, 38, 66, 46, 112, 73, 231, 11, 42,
    213, 160, 193, 5, 114, 79, 140, 139, 62, 226,
    182, 212, 15, 99, 60, 180, 132, 217, 39, 33,
    17, 86, 168, 47, 98, 143, 149, 106, 103, 165,
    205, 133, 236, 159, 191, 129, 109, 197, 122, 70,
    183, 169, 220, 248, 76, 128, 23, 43, 207, 177,
    49, 124, 178, 250, 158, 84, 227, 187, 10, 94,
    22, 102, 154, 115, 204, 18,
  )

  /**
   * This is filled eagerly from decodeStringTable during object initialization, so CHUNK_MASKS
   * must already be set.
   */
  private val encryptedStrings: Array<String?> = decodeStringTable()
  /**
   * This cache is indexed like encryptedStrings, so a decoded entry is computed once and then
   * returned directly.
   */
  private val decodedStrings = arrayOfNulls<String>(10)

  private val clockSerializer = CompressedVectorClock.serializer().nullable
  private val patchEngineSerializer = PatchEngineSynchronizationData.serializer().nullable

  override suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest =
    request.withClock().withPatchEngine()

  private suspend fun RpcMessage.CallRequest.withClock(): RpcMessage.CallRequest {
    // toInt keeps only the low 32 bits of the long, and decrypt uses the result as its methodKey.
    val stringKey = 138161239309043L.toInt()
    // Callers opt out of causality by putting WithoutCausalityContextElement in the coroutine
    // context, and the request then goes out untouched.
    if (coroutineContext[WithoutCausalityContextElement] != null) return this
    // This guard keeps db() from being reached when no DbContext is bound.
    if (!DbContext.isBound()) return this

    val transactor = db()
    val clock = getClientClock(transactor) ?: return this

    // Map plus replaces any value already stored under the same key instead of duplicating the
    // entry.
    return this.copy(
      meta = meta + (decrypt(731370600 - 39068, -731370600 + 38459, stringKey) to Json.encodeToJsonElement(clockSerializer, clock.compressed()))
    )
  }

  private fun RpcMessage.CallRequest.withPatchEngine(): RpcMessage.CallRequest {
    val stringKey = 29288912475531L.toInt()
    val application = ApplicationManager.getApplication()
    val session = getFrontendSessionOrNull(application) ?: return this
    if (session.isDisposed) return this

    val lastQueuedRequest = FrontendAsyncRequestExecutor.getInstance(session).getLastQueuedRequest()
    // A value of -1 is treated as no queued request, so no synchronization data is added.
    if (lastQueuedRequest == -1L) return this

    val synchronizationData = PatchEngineSynchronizationData(lastQueuedRequest)
    return this.copy(
      meta = meta + (decrypt(1530504390 - 20496, 1530504390 - 26109, stringKey) to Json.encodeToJsonElement(patchEngineSerializer, synchronizationData))
    )
  }

  override suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {
    val stringKey = 38014983883621L.toInt()
    try {
      // If the result has no clock entry, or the entry decodes to null, nothing is awaited.
      val element: JsonElement = result.meta[decrypt(228323940 + 22523, -228323940 - 3847, stringKey)] ?: return
      val clock = Json.decodeFromJsonElement(clockSerializer, element) ?: return
      if (log.isTraceEnabled) {
        val transactor = coroutineContext[Transactor]
        log.trace(decrypt(228323940 + 22522, 228323940 + 11157, stringKey) + transactor +
                  decrypt(228323940 + 22521, -228323940 - 9642, stringKey) + clock)
      }

      // Suspends on the returned clock. Any exception other than the timeout, including a decoding
      // failure, propagates unchanged.
      clock.await()
    }
    catch (e: TimedOutWaitingForClockException) {
      if (log.isWarnEnabled) {
        log.warn(e, displayName + decrypt(228323940 + 22520, 228323940 + 8017, stringKey))
      }
      // The timeout is rethrown as RpcCausalityTimeout with the original exception as its cause,
      // so callers see an RPC-level error.
      throw RpcCausalityTimeout(decrypt(228323940 + 22511, 228323940 + 14032, stringKey), e)
    }
  }

  // Builds the encoded string table from two packed blobs of length-prefixed, XOR-masked chunks.
  private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(10)
    var count = 0
    var blob = ""
    var blobLength = blob.length
    var chunkLength = 47
    var xorKey = 113
    var offset = -1
    var secondBlob = false
    while (true) {
      // Each chunk is preceded by one character holding its length, and this increment steps over
      // that character. The first chunk's length is preset by chunkLength.
      offset++
      val chars = blob.substring(offset, offset + chunkLength).toCharArray()
      for (j in chars.indices) {
        chars[j] = (chars[j].code xor (xorKey xor CHUNK_MASKS[j % 7])).toChar()
      }
      table[count++] = String(chars).intern()
      offset += chunkLength
      if (offset < blobLength) {
        // The character right after a chunk gives the next chunk's length. The loop switches to
        // the second blob, with its own length and key, once the first blob is used up.
        chunkLength = blob[offset].code
        continue
      }
      if (secondBlob) break
      blob = ""
      blobLength = blob.length
      chunkLength = 39
      offset = -1
      xorKey = 78
      secondBlob = true
    }
    return table
  }

  // Lazily decodes and caches an entry of the string table.
  private fun decrypt(id: Int, seed: Int, methodKey: Int): String {
    // XOR with methodKey ties each entry to the calling method's key, and the result must fall
    // within the ten table slots.
    val index = (id xor methodKey xor 0x13e) and 0xffff
    val cached = decodedStrings[index]
    if (cached != null) return cached

    val chars = encryptedStrings[index]!!.toCharArray()
    val shift = BYTE_PERMUTATION[chars[0].code and 0xff]
    val key = seed xor methodKey
    // The wrap keeps the key within 0..255. For example, a low key byte of 5 with a shift of 20
    // gives -15, which becomes 241.
    var evenKey = (key and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((key and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        // This rotates the 8-bit key right by 3 and mixes in the decoded character, so each even
        // position depends on the ones before it. For example, a key of 1 rotates to 32.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      }
      else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
  }

  private val log = run {
    KLoggers.logger<ClientCausalityRequestInterceptor>()
  }
}
