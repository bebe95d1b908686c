/*
 * Runs a suspending keep-alive loop for TurnClient that refreshes the active relay allocation
 * after each delay and rebinds every channel whose binding needs refreshing, logging each step.
 * Every log text comes from decryptString, which maps an (id, mix, seed) triple to one of 14
 * slots, decodes that slot's entry of the encryptedStrings table on first use and caches the
 * result in decryptedStringCache. The table is filled once, when the file's top-level properties
 * initialize. Failures inside one round are logged and the loop goes on, while cancellation,
 * interruption or a dead lifetime ends it.
 */
package com.intellij.platform.split.connection.network.turn

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress
import java.util.concurrent.CancellationException
import kotlin.time.Duration

// Built once from the packed blobs: each piece is prefixed by its length and xor-masked
private val encryptedStrings: Array<String?> = run {
  // Fourteen slots bound how many pieces the blobs may hold, and count indexes the next free slot.
  val table = arrayOfNulls<String>(14)
  var count = 0
  var blob = ""
  var length = blob.length
  // Length and key of the first piece of the first blob. Each later piece in the same blob takes
  // its length from the char just before it.
  var pieceLength = 56
  var pieceKey = 3
  var secondBlob = false
  var pos = -1
  while (true) {
    // Steps past the length char before slicing. At the start pos is -1, so the first piece begins
    // at index 0.
    pos++
    val piece = blob.substring(pos, pos + pieceLength).toCharArray()
    var k = 0
    do {
      // The mask cycles with period 7 over the char's index within the piece and is combined with
      // the per-blob pieceKey, so k = 8 uses the same mask as k = 1.
      val mask =
        when (k % 7) {
          0 -> 56
          1 -> 110
          2 -> 61
          3 -> 6
          4 -> 120
          5 -> 94
          else -> 36
        }
      piece[k] = (piece[k].code xor (pieceKey xor mask)).toChar()
      k++
    } while (k < piece.size)
    // Interning lets equal decoded pieces share one String instance.
    table[count++] = String(piece).intern()
    pos += pieceLength
    // If data remains, the char at pos gives the next piece's length. For example, a char with
    // code 20 makes the next piece span the 20 chars after it.
    if (pos < length) {
      pieceLength = blob[pos].code
      continue
    }
    // The table is complete once the second blob is used up.
    if (secondBlob) {
      break
    }
    // Switches to the second blob with its own first-piece length and key, and resets pos to -1 so
    // slicing restarts at index 0.
    blob = ""
    length = blob.length
    pieceLength = 61
    pieceKey = 98
    secondBlob = true
    pos = -1
  }
  table
}
/**
 * decryptString fills one slot at a time and never clears any, so each slot is decoded at most
 * once per process.
 */
private val decryptedStringCache = arrayOfNulls<String?>(14)

private fun decryptString(
  id: Int,
  mix: Int,
  seed: Int,
): String {
  // Only the low 16 bits of the combined value remain. The result must fall in 0..13 or the array
  // lookups below throw.
  var slot = (id xor seed xor 0xffffb8c6.toInt()) and 65535
  // Once a slot is cached, its string is returned whatever mix is passed. Two calls with the same
  // id and seed but different mix therefore get the same text.
  if (decryptedStringCache[slot] == null) {
    var data = encryptedStrings[slot]!!.toCharArray()
    // The low byte of the first stored char picks a starting offset from a fixed 256-entry table.
    // A code of 255 falls to the else branch.
    var key =
      when (data[0].code and 255) {
        0 -> 137
        1 -> 240
        2 -> 63
        3 -> 88
        4 -> 163
        5 -> 102
        6 -> 164
        7 -> 215
        8 -> 46
        9 -> 69
        10 -> 184
        11 -> 182
        12 -> 100
        13 -> 6
        14 -> 90
        15 -> 207
        16 -> 76
        17 -> 10
        18 -> 112
        19 -> 19
        20 -> 75
        21 -> 154
        22 -> 199
        23 -> 223
        24 -> 20
        25 -> 117
        26 -> 56
        27 -> 152
        28 -> 157
        29 -> 220
        30 -> 62
        31 -> 41
        32 -> 109
        33 -> 92
        34 -> 27
        35 -> 50
        36 -> 167
        37 -> 232
        38 -> 145
        39 -> 42
        40 -> 61
        41 -> 179
        42 -> 0
        43 -> 130
        44 -> 121
        45 -> 87
        46 -> 68
        47 -> 13
        48 -> 205
        49 -> 173
        50 -> 116
        51 -> 139
        52 -> 200
        53 -> 156
        54 -> 136
        55 -> 181
        56 -> 213
        57 -> 127
        58 -> 177
        59 -> 227
        60 -> 204
        61 -> 99
        62 -> 214
        63 -> 89
        64 -> 252
        65 -> 175
        66 -> 212
        67 -> 155
        68 -> 30
        69 -> 64
        70 -> 54
        71 -> 202
        72 -> 82
        73 -> 141
        74 -> 231
        75 -> 159
        76 -> 196
        77 -> 134
        78 -> 142
        79 -> 170
        80 -> 133
        81 -> 148
        82 -> 146
        83 -> 80
        84 -> 24
        85 -> 7
        86 -> 28
        87 -> 174
        88 -> 255
        89 -> 176
        90 -> 53
        91 -> 245
        92 -> 106
        93 -> 37
        94 -> 235
        95 -> 70
        96 -> 125
        97 -> 210
        98 -> 124
        99 -> 33
        100 -> 140
        101 -> 83
        102 -> 244
        103 -> 119
        104 -> 35
        105 -> 48
        106 -> 58
        107 -> 21
        108 -> 149
        109 -> 192
        110 -> 107
        111 -> 216
        112 -> 194
        113 -> 246
        114 -> 172
        115 -> 78
        116 -> 160
        117 -> 225
        118 -> 143
        119 -> 197
        120 -> 234
        121 -> 29
        122 -> 147
        123 -> 158
        124 -> 14
        125 -> 144
        126 -> 38
        127 -> 49
        128 -> 57
        129 -> 96
        130 -> 250
        131 -> 131
        132 -> 73
        133 -> 221
        134 -> 238
        135 -> 93
        136 -> 111
        137 -> 25
        138 -> 195
        139 -> 208
        140 -> 188
        141 -> 23
        142 -> 26
        143 -> 203
        144 -> 115
        145 -> 8
        146 -> 129
        147 -> 3
        148 -> 39
        149 -> 161
        150 -> 247
        151 -> 74
        152 -> 47
        153 -> 12
        154 -> 52
        155 -> 185
        156 -> 101
        157 -> 71
        158 -> 5
        159 -> 151
        160 -> 97
        161 -> 198
        162 -> 153
        163 -> 242
        164 -> 132
        165 -> 230
        166 -> 72
        167 -> 9
        168 -> 193
        169 -> 218
        170 -> 165
        171 -> 36
        172 -> 251
        173 -> 67
        174 -> 22
        175 -> 2
        176 -> 94
        177 -> 150
        178 -> 126
        179 -> 103
        180 -> 206
        181 -> 233
        182 -> 224
        183 -> 1
        184 -> 219
        185 -> 254
        186 -> 123
        187 -> 4
        188 -> 95
        189 -> 186
        190 -> 85
        191 -> 51
        192 -> 191
        193 -> 236
        194 -> 241
        195 -> 98
        196 -> 217
        197 -> 43
        198 -> 59
        199 -> 81
        200 -> 243
        201 -> 120
        202 -> 45
        203 -> 168
        204 -> 91
        205 -> 34
        206 -> 135
        207 -> 183
        208 -> 77
        209 -> 249
        210 -> 79
        211 -> 211
        212 -> 11
        213 -> 229
        214 -> 226
        215 -> 248
        216 -> 166
        217 -> 189
        218 -> 187
        219 -> 118
        220 -> 32
        221 -> 222
        222 -> 15
        223 -> 253
        224 -> 16
        225 -> 84
        226 -> 122
        227 -> 44
        228 -> 17
        229 -> 201
        230 -> 239
        231 -> 66
        232 -> 105
        233 -> 40
        234 -> 110
        235 -> 113
        236 -> 228
        237 -> 237
        238 -> 65
        239 -> 108
        240 -> 31
        241 -> 178
        242 -> 86
        243 -> 209
        244 -> 138
        245 -> 190
        246 -> 104
        247 -> 162
        248 -> 114
        249 -> 18
        250 -> 60
        251 -> 171
        252 -> 169
        253 -> 128
        254 -> 180
        else -> 55
      }
    var offset = key
    // The low byte of mix xor seed seeds the even-index key, and the high byte seeds the odd-index
    // key.
    var keyBits = (mix xor seed) and 65535
    // The subtraction wraps modulo 256. A low byte of 10 with offset 20 gives -10, which is
    // corrected to 246.
    var evenKey = (keyBits and 255) - offset
    if (evenKey < 0) {
      evenKey += 256
    }
    // The high byte wraps the same way. keyBits is masked to 16 bits, so the shifted value is
    // 0..255 before the offset is subtracted.
    var oddKey = (keyBits ushr 8) - offset
    if (oddKey < 0) {
      oddKey = (keyBits ushr 8) + 256 - offset
    }
    // Even and odd positions run two independent key streams, so the chars of each parity must be
    // decoded in order.
    for (i in data.indices) {
      var parity = i % 2
      val encoded = data[i]
      if (parity == 0) {
        data[i] = (encoded.code xor evenKey).toChar()
        val decoded = data[i].code
        val rotatedRight = evenKey ushr 3
        val rotatedLeft = evenKey shl 5
        // The next key is the 8-bit right rotation by 3 of the current key, xored with the char
        // just decoded. For key 1 and decoded 65, the next key is 32 xor 65 = 97.
        evenKey = (rotatedRight or rotatedLeft) xor decoded
        // Masking drops bits shifted above the byte and any high bits from decoded chars wider
        // than 8 bits.
        evenKey = evenKey and 255
      } else {
        data[i] = (encoded.code xor oddKey).toChar()
        val decoded = data[i].code
        val rotatedRight = oddKey ushr 3
        val rotatedLeft = oddKey shl 5
        oddKey = (rotatedRight or rotatedLeft) xor decoded
        oddKey = oddKey and 255
      }
    }
    decryptedStringCache[slot] = String(data).intern()
  }
  // The value is non-null here because the branch above stores it whenever the slot was empty.
  return decryptedStringCache[slot]!!
}

// Use this loop to periodically refresh the active allocation and its channels
internal suspend fun TurnClient.keepAliveLoop(lifetime: Lifetime, refreshDelay: Duration) {
  // Only the low 32 bits of this constant reach decryptString, through toInt().
  val seed = 117043194176949L
  try {
    // Marks the loop as running on the shared TurnClient flag before any work is done.
    isKeepAliveThreadRunning.set(true)
    TurnClient.logger.info(
      decryptString(
        -1040433660 - -24431,
        -1040433660 - -(-32156).toChar().code,
        seed.toInt(),
      )
    )
    while (true) {
      // The lifetime is checked before each wait, so a lifetime that ends during a delay is
      // noticed only after that delay ends or is cancelled.
      if (!lifetime.isAlive) {
        TurnClient.logger.info(
          decryptString(
            -1040433660 - -24438,
            -1040433660 - -(-27413).toChar().code,
            seed.toInt(),
          )
        )
        break
      }
      // delay suspends instead of blocking. It throws CancellationException when the coroutine is
      // cancelled, and the outer catch handles that.
      delay(refreshDelay)
      // The guard skips decoding and concatenating the message when debug logging is off.
      if (TurnClient.logger.isDebugEnabled) {
        TurnClient.logger.debug(
          decryptString(
            -1040433660 - -24430,
            -1040433660 - -30835,
            seed.toInt(),
          ),
          null,
        )
      }
      // The allocation is looked up afresh each round, so a replaced allocation is picked up on
      // the next pass.
      var allocation = getActiveAllocationOrNull()

      if (TurnClient.logger.isDebugEnabled) {
        TurnClient.logger.debug(
          decryptString(
            -1040433660 - -24429,
            -1040433660 - -(-24189).toChar().code,
            seed.toInt(),
          ) + allocation?.relayedAddress,
          null,
        )
      }

      // With no allocation the round is skipped, and the loop waits another refreshDelay before
      // looking again.
      if (allocation == null) {
        TurnClient.logger.info(
          decryptString(
            -1040433660 - -24428,
            -1040433660 - -(-22175).toChar().code,
            seed.toInt(),
          )
        )
        continue
      }

      // An allocation whose lifetime has ended is skipped instead of refreshed.
      if (allocation.lifetime.isNotAlive) {
        TurnClient.logger.info(
          decryptString(
            -1040433660 - -24435,
            -1040433660 - -30064,
            seed.toInt(),
          )
        )
        continue
      }

      try {
        // The allocation is refreshed before channels are rebound. If refreshAllocation throws,
        // the channel pass is skipped for this round.
        if (allocation.isRefreshRequired) {
          refreshAllocation()
        }

        if (TurnClient.logger.isDebugEnabled) {
          TurnClient.logger.debug(
            decryptString(
              -1040433660 - -24434,
              -1040433660 - -(-31768).toChar().code,
              seed.toInt(),
            ),
            null,
          )
        }

        // Goes through all bound channels of the socket and rebinds only those that report needing
        // a refresh, each to its peer address over UDP.
        for (channel in socket.peersByChannel.values) {
          if (channel.isRefreshRequired) {
            channelBind(
              channel.channelNumber,
              TransportAddress(channel.peerAddress, Transport.UDP),
            )
          }
        }
      } catch (e: TurnError) {
        // TurnError is caught first so it gets its own message. Either way the loop continues with
        // the next round.
        TurnClient.logger.error(
          decryptString(
            -1040433660 - -24432,
            1040433660 - (-21834).toChar().code,
            seed.toInt(),
          ) + e.message,
          e,
        )
      } catch (e: Throwable) {
        // Any other failure in the round is logged with its message and stack trace and does not
        // stop the loop.
        TurnClient.logger.error(
          decryptString(
            -1040433660 - -24439,
            -1040433660 - -22034,
            seed.toInt(),
          ) + e.message,
          e,
        )
      }
    }
  } catch (e: InterruptedException) {
    // Interruption ends the loop and is logged at info level, not as an error.
    TurnClient.logger.info(
      decryptString(
        -1040433660 - -24437,
        -1040433660 - -(-23423).toChar().code,
        seed.toInt(),
      )
    )
  } catch (e: CancellationException) {
    // Coroutine cancellation, including cancellation raised by delay, lands here and ends the loop
    // at info level.
    TurnClient.logger.info(
      decryptString(
        -1040433660 - -24436,
        1040433660 - (-22083).toChar().code,
        seed.toInt(),
      )
    )
  } catch (e: Throwable) {
    // Anything else escaping the loop is logged as an error. In every case the function then
    // returns normally.
    TurnClient.logger.error(
      decryptString(
        -1040433660 - -24443,
        -1040433660 - -17520,
        seed.toInt(),
      ) + e.message,
      e,
    )
  }
}
