/*
 * Registers the backend handlers for the two quick-doc protocol calls and answers each one with an
 * RdTask that is filled in later. Both handlers resolve the session's own remote editor and its
 * PSI file, and answer null at once if either is missing. Otherwise they submit the host lookup as
 * a non-blocking read action on the application executor. That action waits for committed
 * documents and smart mode, expires when the call's lifetime ends or the file turns invalid, and
 * hands its result to the task on the UI thread. EncodedStrings supplies the texts of the timing
 * debug messages.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.HoverTooltip
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost

internal class SessionEndpointsSetup(private val host: BackendEditorMouseHoverPopupHost) {
  suspend operator fun invoke() {
    val quickDoc = host.session.protocolModel.quickDocHostModel
    quickDoc.startQuickDocSession.set { lifetime: Lifetime,
                                        (id, offset) ->
      startSessionTask(lifetime, id, offset)
    }
    quickDoc.calcHoverTooltip.set(null) { lifetime: Lifetime,
                                          (id, offset) ->
      hoverTooltipTask(lifetime, id, offset)
    }
  }

  /**
   * Hands back the pending task at once; the editor and PSI checks below short-circuit with tasks
   * that are already complete.
   */
  private fun startSessionTask(
    lifetime: Lifetime,
    id: TextControlId,
    offset: Int
  ): RdTask<QuickDocSession?> {
    val task = RdTask<QuickDocSession?>()
    // Only editors this session owns are served; an unknown id ends the call with null before any
    // read action is scheduled.
    val editor = BackendEditorHost.getInstance(host.session.appSession).tryGetOwnRemoteEditor(id)
                 ?: return RdTask.fromResult<QuickDocSession?>(null)

    val psiFile = PsiDocumentManager.getInstance(host.project).getPsiFile(editor.document)
                  ?: return RdTask.fromResult<QuickDocSession?>(null)

    // The platform restarts a non-blocking read action when a write action interrupts it, so this
    // body may run more than once. The chain first commits documents so that PSI matches the
    // editor text. It ties expiry to a disposable nested in the call's lifetime, also expires once
    // the PSI file is invalid, and waits until indexing is done before running.
    val promise = ReadAction.nonBlocking<QuickDocSession?> {
      val start = System.currentTimeMillis()
      val session = host.getQuickDocSession(editor, id, offset)
      val end = System.currentTimeMillis()
      // Logs the elapsed milliseconds of the host lookup alone, after a message text that
      // EncodedStrings.decode selects from its three arguments.
      logger.debug(EncodedStrings.decode(2004322440 + 30786, 2004322440 + 31199, 27356651076527L.toInt()) + (end - start))
      session
    }
      .withDocumentsCommitted(host.project)
      .expireWith(lifetime.createNestedDisposable())
      .expireWhen { !psiFile.isValid }
      .inSmartMode(host.project)
      .finishOnUiThread(ModalityState.defaultModalityState()) { result -> task.completeSession(result) }

    // a computation that expired or failed answers none; a task keeps the answer it got first
    promise.submit(AppExecutorUtil.getAppExecutorService()).whenComplete { _, _ -> task.completeSession(null) }

    return task
  }

  /**
   * Single setter for session tasks, shared by the UI-thread result and the submit completion
   * callback.
   */
  private fun RdTask<QuickDocSession?>.completeSession(session: QuickDocSession?) {
    set(session)
  }

  /**
   * Mirrors startSessionTask, except that the host lookup receives the resolved PSI file instead
   * of the editor id.
   */
  private fun hoverTooltipTask(lifetime: Lifetime, editorId: TextControlId, offset: Int): RdTask<HoverTooltip?> {
    val task = RdTask<HoverTooltip?>()
    val editor = BackendEditorHost.getInstance(host.session.appSession).tryGetOwnRemoteEditor(editorId)
                 ?: return RdTask.fromResult<HoverTooltip?>(null)

    val psiFile = PsiDocumentManager.getInstance(host.project).getPsiFile(editor.document)
                  ?: return RdTask.fromResult<HoverTooltip?>(null)

    val promise = ReadAction.nonBlocking<HoverTooltip?> {
      val start = System.currentTimeMillis()
      val tooltip = host.getHoverTooltip(editor, psiFile, offset)
      val end = System.currentTimeMillis()
      // Each negative literal passes through toChar().code, which yields its unsigned 16-bit value
      // before it is added; for example, -1 becomes 65535.
      logger.debug(EncodedStrings.decode(429909600 + (-19171).toChar().code, 429909600 + (-14128).toChar().code, 21380777156635L.toInt()) + (end - start))
      tooltip
    }
      .withDocumentsCommitted(host.project)
      .expireWith(lifetime.createNestedDisposable())
      .expireWhen { !psiFile.isValid }
      .inSmartMode(host.project)
      .finishOnUiThread(ModalityState.defaultModalityState()) { result -> task.completeHover(result) }

    // a computation that expired or failed answers none; a task keeps the answer it got first
    promise.submit(AppExecutorUtil.getAppExecutorService()).whenComplete { _, _ -> task.completeHover(null) }

    return task
  }

  private fun RdTask<HoverTooltip?>.completeHover(tooltip: HoverTooltip?) {
    set(tooltip)
  }
}

/**
 * Holds encoded message texts; each one is decoded on first use and cached.
 */
private object EncodedStrings {
  private val pool = arrayOfNulls<String>(3)
  private val cache = arrayOfNulls<String>(3)

  /**
   * Splits source into chunks. The first chunk is chunk characters long, and each later chunk is
   * preceded by a character whose code gives its length; the offset++ at the top of the loop skips
   * that character. Each character of a chunk is XORed with 69 xor a mask that cycles every seven
   * positions.
   */
  init {
    val source = ""
    val length = source.length
    var count = 0
    var chunk = '/'.code
    // Starts at -1 because the first chunk has no length character in front of it.
    var offset = -1
    while (true) {
      offset++
      val chars = source.substring(offset, offset + chunk).toCharArray()
      for (j in chars.indices) {
        val mask = when (j % 7) {
          0 -> 101
          1 -> 66
          2 -> 114
          3 -> 111
          4 -> 71
          5 -> 59
          else -> 37
        }
        chars[j] = (chars[j].code xor (69 xor mask)).toChar()
      }
      // Chunks fill pool in order, so source can supply at most three of them.
      pool[count++] = String(chars).intern()
      offset += chunk
      if (offset < length) {
        chunk = source[offset].code
      } else {
        break
      }
    }
  }

  /**
   * Decodes pool's entry on the first call for an index and returns the cached text afterwards, so
   * mixKey only matters on that first call.
   */
  fun decode(id: Int, mixKey: Int, key: Int): String {
    // Only the low 16 bits count, and the result must be 0..2; for example, id xor key equal to
    // 0x3b65 gives index 1.
    val index = (id xor key xor 0x3b64) and 0xffff
    if (cache[index] == null) {
      val chars = pool[index]!!.toCharArray()
      val shift = seed(chars[0].code and 0xff)
      val mixed = mixKey xor key
      // Even and odd positions get separate byte keys, taken from the low byte and the next-higher
      // byte of mixed. Each key has the seed shift subtracted and is wrapped into 0..255; for
      // example, a low byte of 10 with shift 37 gives -27, which becomes 229.
      var even = (mixed and 0xff) - shift
      if (even < 0) {
        even += 256
      }
      var odd = ((mixed and 0xffff) ushr 8) - shift
      if (odd < 0) {
        odd += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor even).toChar()
          // After each character, the key rotates right by three bits within a byte and mixes in
          // the decoded character, so each output depends on every earlier one of the same parity.
          even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
        }
      }
      cache[index] = String(chars).intern()
    }
    return cache[index]!!
  }

  /**
   * Callers mask the input to 0..255, so only 255 reaches the else branch and gets 211.
   */
  private fun seed(value: Int): Int = when (value) {
    0 -> 37
    1 -> 190
    2 -> 139
    3 -> 47
    4 -> 89
    5 -> 206
    6 -> 155
    7 -> 202
    8 -> 251
    9 -> 230
    10 -> 231
    11 -> 185
    12 -> 194
    13 -> 79
    14 -> 96
    15 -> 0
    16 -> 171
    17 -> 6
    18 -> 176
    19 -> 137
    20 -> 254
    21 -> 45
    22 -> 198
    23 -> 252
    24 -> 201
    25 -> 33
    26 -> 133
    27 -> 236
    28 -> 83
    29 -> 166
    30 -> 214
    31 -> 108
    32 -> 100
    33 -> 228
    34 -> 38
    35 -> 174
    36 -> 197
    37 -> 232
    38 -> 164
    39 -> 68
    40 -> 116
    41 -> 103
    42 -> 138
    43 -> 61
    44 -> 91
    45 -> 121
    46 -> 65
    47 -> 193
    48 -> 241
    49 -> 147
    50 -> 189
    51 -> 118
    52 -> 240
    53 -> 220
    54 -> 71
    55 -> 200
    56 -> 101
    57 -> 168
    58 -> 32
    59 -> 22
    60 -> 142
    61 -> 180
    62 -> 93
    63 -> 223
    64 -> 80
    65 -> 141
    66 -> 67
    67 -> 69
    68 -> 207
    69 -> 226
    70 -> 88
    71 -> 135
    72 -> 25
    73 -> 145
    74 -> 215
    75 -> 178
    76 -> 113
    77 -> 36
    78 -> 86
    79 -> 234
    80 -> 97
    81 -> 136
    82 -> 114
    83 -> 49
    84 -> 146
    85 -> 204
    86 -> 111
    87 -> 221
    88 -> 42
    89 -> 14
    90 -> 40
    91 -> 73
    92 -> 57
    93 -> 188
    94 -> 15
    95 -> 107
    96 -> 60
    97 -> 41
    98 -> 2
    99 -> 31
    100 -> 225
    101 -> 18
    102 -> 21
    103 -> 35
    104 -> 183
    105 -> 182
    106 -> 218
    107 -> 149
    108 -> 27
    109 -> 160
    110 -> 56
    111 -> 233
    112 -> 163
    113 -> 210
    114 -> 4
    115 -> 112
    116 -> 123
    117 -> 167
    118 -> 95
    119 -> 196
    120 -> 129
    121 -> 85
    122 -> 70
    123 -> 235
    124 -> 127
    125 -> 159
    126 -> 238
    127 -> 90
    128 -> 109
    129 -> 87
    130 -> 213
    131 -> 19
    132 -> 77
    133 -> 34
    134 -> 170
    135 -> 131
    136 -> 106
    137 -> 75
    138 -> 219
    139 -> 169
    140 -> 161
    141 -> 158
    142 -> 3
    143 -> 186
    144 -> 165
    145 -> 1
    146 -> 143
    147 -> 105
    148 -> 59
    149 -> 203
    150 -> 243
    151 -> 104
    152 -> 157
    153 -> 29
    154 -> 24
    155 -> 117
    156 -> 48
    157 -> 52
    158 -> 115
    159 -> 126
    160 -> 152
    161 -> 7
    162 -> 246
    163 -> 128
    164 -> 76
    165 -> 187
    166 -> 46
    167 -> 94
    168 -> 72
    169 -> 209
    170 -> 156
    171 -> 227
    172 -> 195
    173 -> 255
    174 -> 132
    175 -> 229
    176 -> 237
    177 -> 134
    178 -> 151
    179 -> 120
    180 -> 130
    181 -> 99
    182 -> 247
    183 -> 140
    184 -> 125
    185 -> 63
    186 -> 82
    187 -> 23
    188 -> 10
    189 -> 43
    190 -> 20
    191 -> 122
    192 -> 248
    193 -> 124
    194 -> 250
    195 -> 5
    196 -> 110
    197 -> 181
    198 -> 84
    199 -> 81
    200 -> 154
    201 -> 217
    202 -> 12
    203 -> 153
    204 -> 51
    205 -> 192
    206 -> 172
    207 -> 184
    208 -> 55
    209 -> 244
    210 -> 175
    211 -> 216
    212 -> 50
    213 -> 162
    214 -> 62
    215 -> 239
    216 -> 249
    217 -> 64
    218 -> 66
    219 -> 39
    220 -> 173
    221 -> 212
    222 -> 17
    223 -> 98
    224 -> 78
    225 -> 11
    226 -> 148
    227 -> 58
    228 -> 179
    229 -> 150
    230 -> 224
    231 -> 8
    232 -> 53
    233 -> 199
    234 -> 208
    235 -> 245
    236 -> 253
    237 -> 119
    238 -> 144
    239 -> 54
    240 -> 205
    241 -> 177
    242 -> 74
    243 -> 26
    244 -> 191
    245 -> 28
    246 -> 222
    247 -> 9
    248 -> 16
    249 -> 30
    250 -> 102
    251 -> 92
    252 -> 242
    253 -> 13
    254 -> 44
    else -> 211
  }
}
