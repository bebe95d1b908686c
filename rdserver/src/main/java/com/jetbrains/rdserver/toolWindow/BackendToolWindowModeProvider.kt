/*
 * Decides how the backend exposes each tool window to a client, as a ToolWindowExtractorMode
 * chosen from a tool window id and a project session. getBackendToolWindowMode tries a registry
 * override from getForcedMode first, then a view-model extractor, a matching
 * ToolWindowExtractorEP, the tool window factory type, and last the built-in rules in
 * getDefaultMode. Before returning, it turns an unsupported mode into DISABLE for a controller
 * session. Identifier and registry-key strings sit in an encoded table built by the initializer,
 * and decryptString decodes each one on demand. The two arrays are shared state indexed by the
 * same slot, so a decoded entry is cached for every later caller.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

object BackendToolWindowModeProvider {
  /**
   * Holds the encoded entries, filled once by the initializer; both arrays have 25 slots, and
   * decryptString uses one slot number for both.
   */
  private val encryptedStrings: Array<String?>
  /**
   * Decode cache: a slot stays null until decryptString first decodes it, and after that the
   * stored interned string is returned directly.
   */
  private val decryptedStrings: Array<String?>

  // Unpacks the encoded string table; each entry is decoded on first use by decryptString.
  init {
    val strings = arrayOfNulls<String>(25)
    var count = 0
    // Each triple gives packed text, an XOR mask and the length of its first record; each later
    // record's length is read from the char that comes before it.
    for ((packed, mask, firstLength) in listOf(Triple("", 95, 7), Triple("", 75, '1'.code))) {
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = packed.substring(pos, pos + length).toCharArray()
        var j = 0
        do {
          // The position key repeats every 7 chars and is combined with the triple's mask before
          // it is applied.
          val segmentKey = when (j % 7) {
            0 -> 92
            1 -> 9
            2 -> 121
            3 -> 77
            4 -> 86
            5 -> 103
            else -> 56
          }
          chars[j] = (chars[j].code xor (mask xor segmentKey)).toChar()
          j++
        }
        while (j < chars.size)
        // count runs on across both triples, so the second triple's entries follow the first
        // triple's in the table.
        strings[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) break
        // The char after a record holds the next record's length; the pos++ at the loop top then
        // steps past it to the record itself.
        length = packed[pos].code
      }
    }
    encryptedStrings = strings
    decryptedStrings = arrayOfNulls(25)
  }

  /**
   * Resolution stops at the first source that yields a mode; a null id gives DISABLE at once.
   */
  fun getBackendToolWindowMode(id: String?, session: ClientProjectSession): ToolWindowExtractorMode {
    // The labeled run lets each branch hand its mode to the let below instead of leaving the
    // function, so the controller check covers every path, forced modes included.
    run f@{
      if (id == null) {
        return@f ToolWindowExtractorMode.DISABLE
      }
      else {
        val forcedMode = getForcedMode(id)
        if (forcedMode != null) {
          return@f forcedMode
        }
        val viewModelExtractor = findViewModelExtractor(id, session)
        if (viewModelExtractor != null) {
          viewModelExtractor.getMode()
        }
        else {
          // Only the first extension whose id equals the requested one counts; later entries with
          // the same id are ignored.
          val extractorEp = ToolWindowExtractorEP.EP_NAME.findFirstSafe {
            (it.id == id)
          }
          if (extractorEp != null) {
            extractorEp.mode
          }
          else {
            val toolWindowFactory = findToolWindowFactory(id)
            // A ViewModelToolWindowFactory gets PER_CLIENT without consulting getDefaultMode.
            if (toolWindowFactory is ViewModelToolWindowFactory) {
              ToolWindowExtractorMode.PER_CLIENT
            }
            else getDefaultMode(id, session)
          }
        }
      }
    }.let {
      // Only for a controller project session is a mode reporting isUnsupported replaced by
      // DISABLE; for example, a forced UNSUPPORTED becomes DISABLE here, while a non-controller
      // session gets it unchanged.
      return if (session.isController && it.isUnsupported) {
        ToolWindowExtractorMode.DISABLE
      }
      else {
        it
      }
    }
  }

  /**
   * Compares id with decoded identifiers in a fixed order and returns on the first match; the
   * first six checks apply to every session, and what follows depends on whether the application
   * session is the controller.
   */
  private fun getDefaultMode(id: String, session: ClientProjectSession): ToolWindowExtractorMode {
    // The long literal is cut down to Int; this key goes with every lookup in this method and,
    // together with the index, picks the slot in decryptString.
    val stringKey = 108835069708522L.toInt()
    if (decryptString(598421689, -598420623, stringKey) == id) {
      return ToolWindowExtractorMode.MIRROR
    }
    if (decryptString(598421690, -598423576, stringKey) == id) {
      return ToolWindowExtractorMode.MIRROR
    }
    if (decryptString(598421691, 598421057, stringKey) == id) {
      return ToolWindowExtractorMode.MIRROR
    }
    if (decryptString(598421692, 598416845, stringKey) == id) {
      return ToolWindowExtractorMode.MIRROR
    }
    if (decryptString(598421693, -598428691, stringKey) == id) {
      return ToolWindowExtractorMode.FALLBACK
    }
    if (decryptString(598421694, 598438042, stringKey) == id) {
      return ToolWindowExtractorMode.DISABLE
    }

    val appSession = session.appSession
    // Under a controller application session, ids that match nothing end at PROJECTOR_STEALING
    // instead of UNSUPPORTED.
    if (appSession.isController) {
      if (decryptString(598421695, 598415531, stringKey) == id) {
        // A registry flag chooses between PROJECTOR_INSTANCING and PER_CLIENT for this id.
        return if (Registry.`is`(decryptString(598421680, 598422591, stringKey))) {
          ToolWindowExtractorMode.PROJECTOR_INSTANCING
        }
        else {
          ToolWindowExtractorMode.PER_CLIENT
        }
      }
      // MIRROR applies only while the registry flag is off; with it on, the id goes on to the
      // later checks and can end at PROJECTOR_STEALING.
      if (decryptString(598421681, -598433100, stringKey) == id &&
          !Registry.`is`(decryptString(598421682, -598433511, stringKey))) {
        return ToolWindowExtractorMode.MIRROR
      }
      // FALLBACK only when BackendDebuggerHost.useLuxDebugger is false for this application
      // session; otherwise the id falls through.
      if (decryptString(598421683, 598418855, stringKey) == id &&
          !BackendDebuggerHost.useLuxDebugger(appSession)) {
        return ToolWindowExtractorMode.FALLBACK
      }
      if (decryptString(598421684, 598421112, stringKey) == id) {
        return if (Registry.`is`(decryptString(598421685, 598439320, stringKey))) {
          ToolWindowExtractorMode.PROJECTOR_INSTANCING
        }
        else {
          ToolWindowExtractorMode.FALLBACK
        }
      }
      return ToolWindowExtractorMode.PROJECTOR_STEALING
    }

    // From here on the application session is not the controller; this id gets MIRROR only while
    // the registry flag is on.
    if (decryptString(598421686, -598418876, stringKey) == id &&
        Registry.`is`(decryptString(598421687, -598420715, stringKey))) {
      return ToolWindowExtractorMode.MIRROR
    }
    if (decryptString(598421672, 598416327, stringKey) == id) {
      return ToolWindowExtractorMode.MIRROR
    }
    // Either of two identifiers gives PER_CLIENT.
    if (decryptString(598421673, -598427921, stringKey) == id ||
        decryptString(598421674, 598419636, stringKey) == id) {
      return ToolWindowExtractorMode.PER_CLIENT
    }
    // An unmatched id outside the controller ends here; getBackendToolWindowMode changes it to
    // DISABLE only if the project session is a controller.
    return ToolWindowExtractorMode.UNSUPPORTED
  }

  /**
   * True only when id equals one of two decoded identifiers; the key here differs from
   * getDefaultMode's, so the same index values would map to other slots.
   */
  fun isSafeToolWindow(id: String): Boolean =
    decryptString(-690844643, 690817627, 115323476046942L.toInt()) == id ||
    decryptString(-690844648, -690840106, 115323476046942L.toInt()) == id

  // The registry value is a ';'-separated list of "toolWindowId=MODE" pairs.
  private fun getForcedMode(id: String): ToolWindowExtractorMode? {
    // The registry key name is decoded too; an empty value means no overrides, and null comes
    // back.
    Registry.stringValue(decryptString(132649969, -132666323, 67104701705142L.toInt())).let {
      if (it.isEmpty()) return null
      for (pair in it.split(';')) {
        val parts = pair.split('=', limit = 2)
        // Pairs without '=' are skipped; limit = 2 leaves any further '=' inside the mode part,
        // and valueOf then rejects it.
        if (parts.size != 2) continue
        val (toolId, modeStr) = parts
        // Spaces around id and mode are ignored, and the first matching pair with a valid mode
        // wins; with "a=MIRROR; b = DISABLE", id "b" gets DISABLE.
        if (id != toolId.trim()) continue
        try {
          return ToolWindowExtractorMode.valueOf(modeStr.trim())
        }
        catch (e: IllegalArgumentException) {
          // An unknown mode name is logged and the loop continues, so a later valid pair for the
          // same id can still apply.
          Logger.getInstance(BackendToolWindowModeProvider::class.java).warn(e)
        }
      }
    }
    return null
  }

  /**
   * CLion and AppCode get one bundle message and every other platform gets a second one; each
   * message key is decoded before lookup.
   */
  val supportedToolWindowsList: String
    get() =
      if (PlatformUtils.isCLion() || PlatformUtils.isAppCode()) {
        SplitBackendBundle.message(decryptString(-805442388, 805445312, 27461215425769L.toInt()))
      }
      else {
        SplitBackendBundle.message(decryptString(-805442397, -805452231, 27461215425769L.toInt()))
      }

  /**
   * Decodes one table entry and caches it; seed and key only pick the slot and the starting keys,
   * so a slot keeps the result of its first decode and later calls return it whatever seed they
   * pass.
   */
  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // Keeps the low 16 bits of index xor key xor a constant; the result has to lie in 0..24, or
    // the array access throws.
    val slot = (index xor key xor 0x7852) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded char picks an offset from this lookup, and the offset is
      // later subtracted from both starting keys.
      val offset = when (chars[0].code and 0xff) {
        0 -> 2
        1 -> 255
        2 -> 172
        3 -> 18
        4 -> 109
        5 -> 228
        6 -> 184
        7 -> 22
        8 -> 191
        9 -> 61
        10 -> 90
        11 -> 244
        12 -> 235
        13 -> 10
        14 -> 46
        15 -> 8
        16 -> 65
        17 -> 146
        18 -> 104
        19 -> 170
        20 -> 181
        21 -> 9
        22 -> 239
        23 -> 192
        24 -> 203
        25 -> 226
        26 -> 141
        27 -> 201
        28 -> 107
        29 -> 137
        30 -> 175
        31 -> 15
        32 -> 198
        33 -> 162
        34 -> 86
        35 -> 195
        36 -> 200
        37 -> 221
        38 -> 37
        39 -> 100
        40 -> 52
        41 -> 20
        42 -> 219
        43 -> 222
        44 -> 234
        45 -> 176
        46 -> 41
        47 -> 78
        48 -> 251
        49 -> 202
        50 -> 154
        51 -> 35
        52 -> 1
        53 -> 248
        54 -> 103
        55 -> 148
        56 -> 99
        57 -> 59
        58 -> 136
        59 -> 227
        60 -> 240
        61 -> 247
        62 -> 218
        63 -> 6
        64 -> 12
        65 -> 205
        66 -> 143
        67 -> 5
        68 -> 217
        69 -> 44
        70 -> 159
        71 -> 87
        72 -> 117
        73 -> 151
        74 -> 208
        75 -> 130
        76 -> 92
        77 -> 149
        78 -> 49
        79 -> 182
        80 -> 177
        81 -> 144
        82 -> 174
        83 -> 169
        84 -> 11
        85 -> 158
        86 -> 63
        87 -> 197
        88 -> 194
        89 -> 236
        90 -> 50
        91 -> 96
        92 -> 13
        93 -> 125
        94 -> 121
        95 -> 211
        96 -> 97
        97 -> 89
        98 -> 213
        99 -> 105
        100 -> 106
        101 -> 45
        102 -> 34
        103 -> 214
        104 -> 91
        105 -> 165
        106 -> 111
        107 -> 118
        108 -> 79
        109 -> 135
        110 -> 51
        111 -> 128
        112 -> 14
        113 -> 164
        114 -> 70
        115 -> 220
        116 -> 167
        117 -> 233
        118 -> 72
        119 -> 55
        120 -> 204
        121 -> 245
        122 -> 133
        123 -> 180
        124 -> 210
        125 -> 132
        126 -> 58
        127 -> 185
        128 -> 56
        129 -> 216
        130 -> 215
        131 -> 243
        132 -> 237
        133 -> 183
        134 -> 131
        135 -> 53
        136 -> 193
        137 -> 186
        138 -> 85
        139 -> 33
        140 -> 127
        141 -> 73
        142 -> 173
        143 -> 150
        144 -> 253
        145 -> 68
        146 -> 67
        147 -> 230
        148 -> 69
        149 -> 178
        150 -> 241
        151 -> 224
        152 -> 160
        153 -> 116
        154 -> 43
        155 -> 223
        156 -> 114
        157 -> 120
        158 -> 26
        159 -> 57
        160 -> 108
        161 -> 190
        162 -> 196
        163 -> 156
        164 -> 145
        165 -> 17
        166 -> 250
        167 -> 229
        168 -> 232
        169 -> 155
        170 -> 129
        171 -> 119
        172 -> 138
        173 -> 25
        174 -> 84
        175 -> 142
        176 -> 28
        177 -> 122
        178 -> 29
        179 -> 23
        180 -> 66
        181 -> 123
        182 -> 76
        183 -> 153
        184 -> 93
        185 -> 32
        186 -> 189
        187 -> 209
        188 -> 171
        189 -> 4
        190 -> 134
        191 -> 207
        192 -> 39
        193 -> 157
        194 -> 54
        195 -> 212
        196 -> 80
        197 -> 21
        198 -> 206
        199 -> 75
        200 -> 42
        201 -> 152
        202 -> 48
        203 -> 102
        204 -> 47
        205 -> 98
        206 -> 139
        207 -> 254
        208 -> 199
        209 -> 101
        210 -> 3
        211 -> 242
        212 -> 179
        213 -> 24
        214 -> 77
        215 -> 168
        216 -> 249
        217 -> 126
        218 -> 40
        219 -> 112
        220 -> 38
        221 -> 225
        222 -> 30
        223 -> 62
        224 -> 188
        225 -> 246
        226 -> 31
        227 -> 64
        228 -> 163
        229 -> 238
        230 -> 82
        231 -> 113
        232 -> 60
        233 -> 88
        234 -> 147
        235 -> 19
        236 -> 74
        237 -> 115
        238 -> 0
        239 -> 110
        240 -> 83
        241 -> 16
        242 -> 71
        243 -> 124
        244 -> 231
        245 -> 187
        246 -> 140
        247 -> 161
        248 -> 27
        249 -> 252
        250 -> 94
        251 -> 81
        252 -> 7
        253 -> 166
        254 -> 95
        else -> 36
      }
      // The low byte of seed xor key starts the key for even positions and the next byte starts
      // the odd key, each less offset modulo 256; a low byte of 10 with offset 20 gives 10 - 20 +
      // 256 = 246.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then XORed with the char just decoded,
          // so each char depends on all earlier chars of the same parity, and decoding has to
          // start at index 0.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Once the interned result is stored, later calls for this slot skip decoding.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
