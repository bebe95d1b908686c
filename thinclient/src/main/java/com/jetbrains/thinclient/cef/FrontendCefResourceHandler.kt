/*
 * Serves a CEF resource request by relaying it over the rd protocol model and streaming the answer
 * back in chunks. processRequest sends the request through model.resourceRequest; when the answer
 * arrives on callbackScheduler it stores the response and lets CEF continue. getResponseHeaders
 * copies that stored response onto CEF's response. readResponse then drains a fixed-size buffer
 * and refills it through nextDataChunk whenever it runs empty. The calls therefore need the order:
 * processRequest, a successful result, headers, then reads; cancel ends the lifetime that both
 * remote calls run under.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * Top-level logger shared by the package; log checks its debug level before building any message.
 */
internal val LOG = logger<FrontendCefResourceHandler>()

internal class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler
) : CefResourceHandler {
  // Every remote call below is started under this lifetime, so cancel has one thing to terminate.
  private val lifetime = LifetimeDefinition()
  // Set only in the success branch of processRequest; getResponseHeaders and readResponse read it
  // and would throw if that result never came.
  private lateinit var responseModel: RdCefResponse
  // Registry integer counted in kilobytes, with 16 as its default and 1 and 1024 as the limits
  // given; with the default the buffer holds 16384 bytes.
  private val packetSize: Int = Registry.intValue(decryptString(609999780 - 15652, 609999780 - 18797, 65463281529805L.toInt()), 16, 1, 1024) * 1024
  // Flipping a freshly allocated buffer sets position and limit to 0, so remaining() is 0 and the
  // first readResponse goes straight to fetching a chunk.
  private val buffer: ByteBuffer = ByteBuffer.allocate(packetSize).flip()
  // Becomes true once a received chunk left room in the buffer; that chunk is the last one.
  private var eof = false

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { decryptString(1021297440 + 10290, -1021297440 - -10778, 111015293371917L.toInt()) + request }
    // The request is converted to its model form and paired with the frame, which may be null.
    val rdCefResourceRequest = RdCefResourceRequest(request.toModel(), frame)
    model.resourceRequest.startAndAdviseOn(
      lifetime, callbackScheduler, rdCefResourceRequest
    ) {
      when (it) {
        is RdTaskResult.Success -> {
          responseModel = it.value
          log { decryptString(-1925156160 - -47429, -1925156160 - -59932, 56815752479064L.toInt()) + responseModel.printToString() }
          // A negative status is handled as a failure: CEF is cancelled instead of going on to ask
          // for headers.
          if (responseModel.status < 0) callback.cancel()
          else callback.Continue()
        }
        is RdTaskResult.Fault -> {
          log { decryptString(1939049580 - 59849, -1939049580 - -63991, 111920613756920L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Cancelled -> {
          log { decryptString(-764138100 - -26435, -764138100 - -52313, 24911574415763L.toInt()) }
          callback.cancel()
        }
      }
    }
    // True tells CEF the request is taken and the answer will come later through callback.Continue
    // or cancel.
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { decryptString(-1491707670 - -26998, -1491707670 - -25875, 109342769114938L.toInt()) }
    // Error code, status, text and MIME type are copied field by field from the stored remote
    // response.
    response.error = CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode)
    response.status = responseModel.status
    response.statusText = responseModel.statusText
    response.mimeType = responseModel.mimeType
    // If two headers share a name, associate keeps only the last value.
    response.setHeaderMap(responseModel.headers.associate { Pair(it.name, it.value) })
    // The length comes from the remote side as given; reading still stops only on eof.
    responseLengthRef.set(responseModel.length)
    redirectUrlRef.set(responseModel.redirectUrl)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    // Between reads the buffer stays in read mode, so remaining() counts bytes not yet handed to
    // CEF.
    val remaining = buffer.remaining()
    if (remaining > 0) {
      // CEF may ask for more or less than is buffered; with 16384 bytes buffered and 65536 asked,
      // 16384 are copied and the rest waits for later calls.
      val toPut = min(bytesToRead, remaining)
      buffer.get(dataOut, 0, toPut)
      bytesRead.set(toPut)
      log {
        decryptString(1768003230 - 15648, 1768003230 - 37117, 23062206411815L.toInt()) + toPut +
        decryptString(1768003230 - 15647, 1768003230 - 14427, 23062206411815L.toInt())
      }
      return true
    }

    // Reaching here means the buffer is empty, so no bytes are given on this call either way.
    bytesRead.set(0)
    // False with zero bytes ends the response; this happens only after the last chunk has been
    // fully drained.
    if (eof) {
      log { decryptString(1063501980 + 4926, -1063501980 - -7845, 140646230556301L.toInt()) }
      return false
    }

    // Only clear, not flip, because read already flipped it. Also now there's nothing to read from the buffer.
    buffer.clear()

    log { decryptString(-578280840 - 24617, -578280840 - 32199, 136176811405081L.toInt()) }

    // Asks for at most the buffer capacity. Returning true with bytesRead 0 makes CEF wait for the
    // callback below.
    responseModel.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) {
      when (it) {
        is RdTaskResult.Success -> {
          // The chunk must fit in the cleared buffer, which holds up to the size asked for. With
          // capacity 16384, a 1000-byte chunk leaves 15384 free, so eof becomes true; a full
          // 16384-byte chunk keeps eof false, and an empty chunk later sets eof with nothing
          // buffered.
          buffer.put(it.value)
          // A chunk that doesn't fill the buffer marks the end of the data; the buffered bytes are still read before reporting EOF
          eof = buffer.hasRemaining()
          // Flip to prepare for read calls
          buffer.flip()

          log { decryptString(-2120450460 - -54306, -2120450460 - -42686, 43982585528274L.toInt()) + eof }

          // CEF calls readResponse again, which now either finds buffered bytes or reports the
          // end.
          callback.Continue()
        }
        is RdTaskResult.Fault -> {
          log { decryptString(768856620 + 97, 768856620 - 1990, 19305109159903L.toInt()) }
          callback.cancel()
        }
        is RdTaskResult.Cancelled -> {
          log { decryptString(727438500 + 1623, 727438500 - 122, 4435973797800L.toInt()) }
          callback.cancel()
        }
      }
    }
    return true
  }

  override fun cancel() {
    log { decryptString(1026278100 + 48062, 1026278100 + 23899, 111431900189635L.toInt()) }
    // Ends the lifetime that the request call and any pending chunk call were started under.
    lifetime.terminate()
  }

  // The lambda is run only when debug logging is on, so callers pay nothing to build messages
  // otherwise; each line is prefixed with the browser and request ids.
  private fun log(messageProvider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug(
        decryptString(403302390 + 29576, 403302390 + 27921, 94458812429884L.toInt()) + browserId +
        decryptString(403302390 + 29575, -403302390 + -33132, 94458812429884L.toInt()) + requestId +
        decryptString(403302390 + 29574, -403302390 - 10558, 94458812429884L.toInt()) + messageProvider()
      )
    }
  }

  private companion object {
    /**
     * Filled once by the init block with one entry per segment; decryptString decodes an entry on
     * demand.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded strings, indexed by the same slot as encryptedStrings.
     */
    private val decryptedStrings = arrayOfNulls<String>(31)

    // Unpacks two blobs of length-prefixed segments; the first segment length of each blob is fixed
    init {
      val strings = arrayOfNulls<String>(31)
      var count = 0
      var blob = ""
      var segmentLength = 5
      var position = -1
      var blobKey = 88
      var secondBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          // Each char of a segment is xored with blobKey xor a key cycling through seven values by
          // its index in the segment.
          val segmentKey = when (index % 7) {
            0 -> 13
            1 -> 105
            2 -> 122
            3 -> 34
            4 -> 3
            5 -> 65
            else -> 107
          }
          chars[index] = (chars[index].code xor (blobKey xor segmentKey)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < blob.length) {
          // After the first segment, the char at the current position gives the next segment's
          // length; the loop body's position++ then steps past that char.
          segmentLength = blob[position].code
          continue
        }
        // When the first blob is used up, the loop restarts on the second blob with its own fixed
        // first length and key; the second blob's end stops the loop.
        if (secondBlob) break
        blob = ""
        segmentLength = 19
        position = -1
        blobKey = 10
        secondBlob = true
      }
      encryptedStrings = strings
    }

    // Decodes a packed string once and caches it
    private fun decryptString(index: Int, keySeed: Int, mask: Int): String {
      // The callers' three numbers fold into a slot through xor, keeping the low 16 bits; the
      // result has to fall among the 31 entries.
      val slot = (index xor mask xor 0xffffad4f.toInt()) and 0xffff
      val cached = decryptedStrings[slot]
      if (cached != null) return cached
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first char's low byte chooses an offset from this table; the same offset is taken away
      // from both keys below.
      val offset = when (chars[0].code and 0xff) {
        0 -> 87
        1 -> 108
        2 -> 174
        3 -> 42
        4 -> 152
        5 -> 86
        6 -> 180
        7 -> 130
        8 -> 75
        9 -> 164
        10 -> 201
        11 -> 109
        12 -> 34
        13 -> 208
        14 -> 215
        15 -> 134
        16 -> 107
        17 -> 115
        18 -> 73
        19 -> 60
        20 -> 122
        21 -> 223
        22 -> 220
        23 -> 170
        24 -> 96
        25 -> 120
        26 -> 144
        27 -> 85
        28 -> 196
        29 -> 245
        30 -> 138
        31 -> 154
        32 -> 23
        33 -> 20
        34 -> 171
        35 -> 210
        36 -> 4
        37 -> 197
        38 -> 83
        39 -> 213
        40 -> 255
        41 -> 98
        42 -> 217
        43 -> 5
        44 -> 227
        45 -> 238
        46 -> 95
        47 -> 103
        48 -> 225
        49 -> 132
        50 -> 70
        51 -> 72
        52 -> 14
        53 -> 10
        54 -> 252
        55 -> 157
        56 -> 111
        57 -> 16
        58 -> 209
        59 -> 153
        60 -> 84
        61 -> 123
        62 -> 113
        63 -> 38
        64 -> 145
        65 -> 35
        66 -> 167
        67 -> 21
        68 -> 49
        69 -> 181
        70 -> 47
        71 -> 251
        72 -> 235
        73 -> 189
        74 -> 194
        75 -> 116
        76 -> 158
        77 -> 112
        78 -> 22
        79 -> 185
        80 -> 193
        81 -> 236
        82 -> 160
        83 -> 147
        84 -> 248
        85 -> 126
        86 -> 50
        87 -> 91
        88 -> 222
        89 -> 125
        90 -> 41
        91 -> 218
        92 -> 17
        93 -> 33
        94 -> 105
        95 -> 161
        96 -> 31
        97 -> 89
        98 -> 51
        99 -> 101
        100 -> 211
        101 -> 11
        102 -> 198
        103 -> 165
        104 -> 241
        105 -> 106
        106 -> 26
        107 -> 131
        108 -> 184
        109 -> 254
        110 -> 58
        111 -> 244
        112 -> 29
        113 -> 129
        114 -> 43
        115 -> 93
        116 -> 229
        117 -> 195
        118 -> 68
        119 -> 186
        120 -> 45
        121 -> 176
        122 -> 249
        123 -> 148
        124 -> 212
        125 -> 12
        126 -> 30
        127 -> 204
        128 -> 207
        129 -> 94
        130 -> 9
        131 -> 121
        132 -> 99
        133 -> 61
        134 -> 175
        135 -> 128
        136 -> 65
        137 -> 182
        138 -> 88
        139 -> 192
        140 -> 71
        141 -> 243
        142 -> 1
        143 -> 66
        144 -> 141
        145 -> 52
        146 -> 233
        147 -> 151
        148 -> 46
        149 -> 146
        150 -> 62
        151 -> 253
        152 -> 119
        153 -> 228
        154 -> 139
        155 -> 37
        156 -> 59
        157 -> 234
        158 -> 127
        159 -> 231
        160 -> 143
        161 -> 6
        162 -> 163
        163 -> 56
        164 -> 67
        165 -> 206
        166 -> 57
        167 -> 230
        168 -> 242
        169 -> 24
        170 -> 100
        171 -> 135
        172 -> 216
        173 -> 114
        174 -> 187
        175 -> 40
        176 -> 27
        177 -> 55
        178 -> 102
        179 -> 202
        180 -> 159
        181 -> 173
        182 -> 214
        183 -> 237
        184 -> 221
        185 -> 90
        186 -> 191
        187 -> 133
        188 -> 44
        189 -> 224
        190 -> 168
        191 -> 97
        192 -> 19
        193 -> 239
        194 -> 76
        195 -> 200
        196 -> 2
        197 -> 156
        198 -> 247
        199 -> 18
        200 -> 0
        201 -> 25
        202 -> 142
        203 -> 79
        204 -> 250
        205 -> 78
        206 -> 64
        207 -> 80
        208 -> 232
        209 -> 117
        210 -> 226
        211 -> 118
        212 -> 104
        213 -> 140
        214 -> 177
        215 -> 179
        216 -> 69
        217 -> 7
        218 -> 155
        219 -> 199
        220 -> 81
        221 -> 183
        222 -> 54
        223 -> 190
        224 -> 74
        225 -> 32
        226 -> 48
        227 -> 8
        228 -> 77
        229 -> 110
        230 -> 219
        231 -> 28
        232 -> 13
        233 -> 92
        234 -> 150
        235 -> 178
        236 -> 137
        237 -> 15
        238 -> 124
        239 -> 149
        240 -> 240
        241 -> 169
        242 -> 172
        243 -> 166
        244 -> 136
        245 -> 3
        246 -> 36
        247 -> 63
        248 -> 203
        249 -> 205
        250 -> 53
        251 -> 39
        252 -> 246
        253 -> 162
        254 -> 188
        else -> 82
      }
      // The low byte of keySeed xor mask, less the offset and wrapped back into 0..255, becomes
      // the key for even positions.
      val mixed = keySeed xor mask
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      // The second byte gives the key for odd positions, wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // After each char the key is rotated right by 3 within 8 bits and xored with the decoded
          // char; for example, a key of 0x01 rotates to 0x20 before that xor.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Stored in the cache so later calls with the same slot return without decoding again.
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
