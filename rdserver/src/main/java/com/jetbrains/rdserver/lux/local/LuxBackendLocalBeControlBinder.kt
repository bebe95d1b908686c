/*
 * Decides which Swing components of a window the backend turns into BeControl models for Lux, and
 * binds them. accept sends each component through a fixed series of checks: well-controlizable
 * components, console views, eligible editors and JCEF panels are taken together with their
 * subtrees, and every other component is refused. bind needs the adapter's session. It converts
 * the component with Lux conversion options, stops local painting for the binding lifetime, and
 * returns the model with the component that hosts it. The companion object supplies the log texts,
 * decoding each one from a packed table the first time it is needed.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {

  companion object {
    // log messages are stored encrypted and decoded on first use
    private val encryptedStrings: Array<String?> = readEncryptedStrings()
    /**
     * Cache holding one entry per packed string, with the same 15 slots as encryptedStrings so a
     * slot index means the same string in both arrays. It is filled lazily by decryptString.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(15)

    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    /**
     * Each triple holds a block, the length of its first segment and a block key. Every character
     * is XORed with the block key XOR a position key that repeats every 7 characters. Results are
     * stored in order, and count keeps running across both blocks. Example: in the first block,
     * position 8 uses blockCharKey(1) = 21, so its mask is 19 xor 21 = 6.
     */
    private fun readEncryptedStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      // each block is a chain of segments, every segment after the first is preceded by its length
      for ((block, firstLength, blockKey) in listOf(Triple("", 14, 19), Triple("", 2, 78))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = block.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (blockKey xor blockCharKey(j % 7))).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          // The loop stops once the segments cover the whole block. Otherwise the next character
          // is the length of the following segment and is skipped, not decoded.
          if (start >= block.length) break
          length = block[start].code
          start++
        }
      }
      return strings
    }

    /**
     * Callers pass j % 7, so position 6 is the only value that reaches the else branch.
     */
    private fun blockCharKey(position: Int): Int = when (position) {
      0 -> 43
      1 -> 21
      2 -> 107
      3 -> 20
      4 -> 38
      5 -> 88
      else -> 68
    }

    /**
     * The slot comes from the low 16 bits of index XOR seed XOR a constant, and it must fall in
     * 0..14 or the array access throws. After the first decode, later calls return the cached
     * string and ignore mask and seed.
     */
    private fun decryptString(index: Int, mask: Int, seed: Int): String {
      val slot = (index xor seed xor 0xffffead6.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first packed character picks a table value. This value is subtracted
        // from both starting keys.
        val tableKey = substitutionKey(chars[0].code and 0xff)
        val keys = mask xor seed
        var evenKey = (keys and 0xff) - tableKey
        // Wrapping keeps each key in 0..255, since the subtraction can go below zero.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((keys and 0xffff) ushr 8) - tableKey
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Each key is rotated right by 3 within a byte and then XORed with the character just
            // decoded. Example: key 10 (00001010) with a decoded 0 becomes 65 (01000001).
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Maps a byte value to another byte value. The else branch covers 255 and anything outside
     * 0..254.
     */
    private fun substitutionKey(first: Int): Int = when (first) {
      0 -> 124
      1 -> 19
      2 -> 190
      3 -> 200
      4 -> 65
      5 -> 35
      6 -> 194
      7 -> 52
      8 -> 77
      9 -> 42
      10 -> 241
      11 -> 240
      12 -> 189
      13 -> 167
      14 -> 101
      15 -> 169
      16 -> 97
      17 -> 165
      18 -> 49
      19 -> 141
      20 -> 106
      21 -> 220
      22 -> 248
      23 -> 63
      24 -> 33
      25 -> 103
      26 -> 102
      27 -> 183
      28 -> 143
      29 -> 181
      30 -> 29
      31 -> 213
      32 -> 211
      33 -> 147
      34 -> 9
      35 -> 151
      36 -> 34
      37 -> 31
      38 -> 105
      39 -> 130
      40 -> 111
      41 -> 6
      42 -> 5
      43 -> 215
      44 -> 78
      45 -> 251
      46 -> 70
      47 -> 233
      48 -> 37
      49 -> 235
      50 -> 237
      51 -> 197
      52 -> 2
      53 -> 207
      54 -> 153
      55 -> 135
      56 -> 168
      57 -> 48
      58 -> 108
      59 -> 173
      60 -> 88
      61 -> 74
      62 -> 112
      63 -> 212
      64 -> 14
      65 -> 218
      66 -> 217
      67 -> 75
      68 -> 149
      69 -> 40
      70 -> 61
      71 -> 224
      72 -> 142
      73 -> 137
      74 -> 22
      75 -> 8
      76 -> 184
      77 -> 16
      78 -> 171
      79 -> 128
      80 -> 86
      81 -> 144
      82 -> 159
      83 -> 26
      84 -> 120
      85 -> 221
      86 -> 178
      87 -> 80
      88 -> 94
      89 -> 45
      90 -> 58
      91 -> 47
      92 -> 69
      93 -> 11
      94 -> 24
      95 -> 83
      96 -> 41
      97 -> 157
      98 -> 56
      99 -> 179
      100 -> 187
      101 -> 51
      102 -> 208
      103 -> 229
      104 -> 115
      105 -> 239
      106 -> 158
      107 -> 226
      108 -> 122
      109 -> 28
      110 -> 79
      111 -> 25
      112 -> 116
      113 -> 180
      114 -> 12
      115 -> 99
      116 -> 209
      117 -> 225
      118 -> 138
      119 -> 104
      120 -> 249
      121 -> 202
      122 -> 163
      123 -> 223
      124 -> 57
      125 -> 250
      126 -> 62
      127 -> 133
      128 -> 234
      129 -> 131
      130 -> 136
      131 -> 4
      132 -> 132
      133 -> 81
      134 -> 170
      135 -> 107
      136 -> 89
      137 -> 230
      138 -> 36
      139 -> 228
      140 -> 10
      141 -> 192
      142 -> 186
      143 -> 236
      144 -> 76
      145 -> 68
      146 -> 254
      147 -> 222
      148 -> 66
      149 -> 21
      150 -> 91
      151 -> 134
      152 -> 0
      153 -> 140
      154 -> 246
      155 -> 238
      156 -> 243
      157 -> 176
      158 -> 175
      159 -> 117
      160 -> 87
      161 -> 109
      162 -> 113
      163 -> 245
      164 -> 20
      165 -> 114
      166 -> 17
      167 -> 210
      168 -> 13
      169 -> 46
      170 -> 227
      171 -> 191
      172 -> 139
      173 -> 84
      174 -> 247
      175 -> 23
      176 -> 255
      177 -> 206
      178 -> 44
      179 -> 164
      180 -> 252
      181 -> 174
      182 -> 59
      183 -> 85
      184 -> 199
      185 -> 90
      186 -> 55
      187 -> 195
      188 -> 203
      189 -> 82
      190 -> 154
      191 -> 161
      192 -> 242
      193 -> 30
      194 -> 172
      195 -> 71
      196 -> 32
      197 -> 162
      198 -> 125
      199 -> 98
      200 -> 50
      201 -> 204
      202 -> 100
      203 -> 3
      204 -> 119
      205 -> 67
      206 -> 126
      207 -> 214
      208 -> 54
      209 -> 145
      210 -> 146
      211 -> 93
      212 -> 198
      213 -> 232
      214 -> 127
      215 -> 155
      216 -> 118
      217 -> 39
      218 -> 160
      219 -> 188
      220 -> 150
      221 -> 129
      222 -> 18
      223 -> 123
      224 -> 92
      225 -> 95
      226 -> 110
      227 -> 201
      228 -> 185
      229 -> 64
      230 -> 7
      231 -> 205
      232 -> 73
      233 -> 148
      234 -> 43
      235 -> 53
      236 -> 15
      237 -> 182
      238 -> 196
      239 -> 253
      240 -> 156
      241 -> 1
      242 -> 193
      243 -> 72
      244 -> 216
      245 -> 121
      246 -> 96
      247 -> 27
      248 -> 231
      249 -> 166
      250 -> 219
      251 -> 38
      252 -> 152
      253 -> 177
      254 -> 60
      else -> 244
    }
  }

  /**
   * Each check rejects the editor, and true is returned only when none of them applies: forbidden
   * editors, diff editors, editors in the settings host window, editors in a modal window chain
   * and editors nested in a scroll pane.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    val editor = component.editor
    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) return false
    if (editor.editorKind == EditorKind.DIFF) return false
    // editors inside the remote settings host window are not taken
    val window = adapter.window
    // Comparing with == true makes a missing root pane or an absent property count as not being
    // the host window.
    if (window is RootPaneContainer && window.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return false
    if (isWindowOrItsAncestorModal(adapter.window)) return false
    if (isInsideScrollPane(editor.component)) return false
    return true
  }

  private fun shouldAcceptComponent(component: JComponent): Boolean {
    val forbidden = RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)
    return !forbidden
  }

  private fun isInsideScrollPane(component: Component): Boolean {
    // This walks parent links from the component up to the root and reports any JScrollPane found
    // on that path.
    return TreeTraverse.pathToRoot(component) { it.parent }.any { it is JScrollPane }
  }

  /**
   * The first matching check wins. Consoles only need not to be forbidden, while editors must pass
   * the full editor check. Every accepting branch returns ACCEPT_SKIP_SUBTREE, and only an
   * unmatched component gets DO_NOT_ACCEPT.
   */
  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    if (RemoteTransferUIManager.isWellBeControlizable(component)) return ACCEPT_SKIP_SUBTREE
    if (component is ConsoleViewImpl && shouldAcceptComponent(component)) return ACCEPT_SKIP_SUBTREE
    if (component is EditorComponentImpl && shouldAcceptEditor(component, adapter)) return ACCEPT_SKIP_SUBTREE
    if (component is JBCefBrowser.MyPanel) return ACCEPT_SKIP_SUBTREE
    return DO_NOT_ACCEPT
  }

  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
    val session = adapter.session
    return if (session == null) {
      // The inner return leaves bind directly with null after logging the adapter, so no model is
      // built without a session.
      logger.error(decryptString(1980991980 - 22100, -1980991980 - -23860, 139979593144649L.toInt()) + adapter)
      return null
    }
    else {
      val trackOptions = TrackOptions(session, conversionContext = BeConversionContext.LUX)
      // The model is built under the same lifetime as the painting suppression below, so both end
      // together.
      val beControl: BeControl = component.toBeModel(trackOptions, lifetime)
      component.suppressPainting(lifetime)
      // The model is wrapped as a local BeControl and paired with the component that hosts it on
      // screen.
      return LuxBackendLocalBinder.BindingInfo(LxLocalBeControl(beControl), component.getHostComponent())
    }
  }

  /**
   * Branch order matters here. LanguageConsoleImpl is tested before ConsoleViewImpl so that both
   * its editor and its console editor are suppressed, while the ConsoleViewImpl branch handles
   * only one editor. The as EditorImpl casts throw if an editor has another type.
   */
  private fun JComponent.suppressPainting(lifetime: Lifetime) {
    when {
      this is EditorComponentImpl -> editor.suppressEditorPainting(lifetime)
      this is LanguageConsoleImpl -> {
        (editor as EditorImpl).suppressEditorPainting(lifetime)
        (consoleEditor as EditorImpl).suppressEditorPainting(lifetime)
      }
      this is ConsoleViewImpl -> {
        (editor as EditorImpl).suppressEditorPainting(lifetime)
      }
      this is JBCefBrowser.MyPanel -> {
        // painting of JCEF panels is left as is
      }
      RemoteTransferUIManager.isPaintedQuickly(this) -> {
        // quickly painted components need no suppression
      }
      else -> {
        // This is reached by components that none of the branches above cover, for example one
        // accepted through isWellBeControlizable that is neither painted quickly nor of a listed
        // type. Such a component is logged and painted as usual.
        logger.warn(decryptString(46398780 + (-23640).toChar().code, 46398780 + (-16947).toChar().code, 55525290756665L.toInt()) + this)
      }
    }
  }

  private fun EditorImpl.suppressEditorPainting(lifetime: Lifetime) {
    // bracketIfAlive turns painting off only while the lifetime is alive, and it turns painting
    // back on when the lifetime terminates.
    lifetime.bracketIfAlive({ suppressPainting(true) }) { suppressPainting(false) }
  }

  /**
   * An editor is hosted by its scroll pane, and any other component hosts itself.
   */
  private fun JComponent.getHostComponent(): JComponent {
    return if (this !is EditorComponentImpl) {
      this
    }
    else {
      editor.scrollPane
    }
  }

  /**
   * This follows the owner chain upward, so a non-modal window owned by a modal dialog still
   * counts as modal. The recursion stops at a window with no owner.
   */
  private fun isWindowOrItsAncestorModal(window: Window): Boolean {
    val modalForMe = (window as? Dialog)?.isModal ?: false
    if (modalForMe) return true
    val owner = window.owner ?: return false
    return isWindowOrItsAncestorModal(owner)
  }
}
