/*
 * Shows the guest-side dialog for a connection that has ended or been refused.
 * `handleConnectionState` turns a Declined state into an equivalent Terminated state and passes it
 * to the inherited `processConnectionState`. A Terminated state goes to `showTerminatedDialog`,
 * which moves to the EDT and picks a dialog from the connection code. The dialog's close callback
 * reports the exit code through `notifyStateChanged`. Message keys and error texts come from a
 * companion string table, which is built once and decoded one entry at a time on first use.
 */
package com.intellij.cwm.frontend.connection

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.messages.ConnectionErrorMessage
import com.jetbrains.thinclient.connection.state.ConnectionStateHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConnectionErrorDialogs(scope: CoroutineScope) : ConnectionStateHandler(scope) {
  /**
   * This is read once, at construction, from the current application-level session. It joins a
   * decoded table entry with that session's client id, and it prefixes the error thrown for
   * unhandled codes.
   */
  val clientTag: String = decodeString(-1499309730 - -2098, -1499309730 - 6624, 133154075436825L.toInt()) + ClientSessionsUtil.getCurrentSession(application).clientId.value + ""

  /**
   * Only Declined and Terminated states lead anywhere; every other kind returns without showing
   * anything.
   */
  suspend fun handleConnectionState(state: ConnectionStateKind) {
    when (state) {
      is ConnectionStateKind.Declined -> processConnectionState(state.toTerminatedState())
      is ConnectionStateKind.Terminated -> showTerminatedDialog(state.exitCode, state.message)
      else -> return
    }
  }

  suspend fun showTerminatedDialog(exitCode: Int, message: String?) {
    // `ModalityState.any()` lets the dialog appear even while another modal dialog is open. The
    // close callback sends the original exit code, not the mapped connection code.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      showConnectionDialog(getConnectionCodeFor(exitCode), message) { notifyStateChanged(exitCode) }
    }
  }

  private fun showConnectionDialog(connectionCode: ConnectionCode, message: String?, onClose: (() -> Unit)? = null) {
    // The Swing dialogs below need the EDT. `showTerminatedDialog` ensures this through its
    // dispatcher, so any new caller must switch threads first.
    ThreadingAssertions.assertEventDispatchThread()
    when (connectionCode) {
      // Nothing is shown and `onClose` is never called, so no state change is reported for these
      // codes.
      ConnectionCode.CONNECTING -> {}
      ConnectionCode.CONNECTED -> {}
      // Nothing is shown, but `onClose` runs at once, so the exit code is still reported.
      ConnectionCode.WAITING_FOR_APPROVAL, ConnectionCode.RESTORING -> {
        onClose?.invoke()
      }
      ConnectionCode.GUEST_LIMIT_REACHED -> {
        GuestNotifications.showGuestLimitReachedDialog(onClose = onClose)
      }
      ConnectionCode.HOST_EXIT -> {
        // `Messages.showErrorDialog` is modal, so `onClose` below runs only after the user
        // dismisses it.
        Messages.showErrorDialog(
          PlatformFrontendSplitBundle.message(decodeString(101710320 - (-7033 and 0xFFFF), -101710320 - -(-31638 and 0xFFFF), 2783037133794L.toInt())),
          PlatformFrontendSplitBundle.message(decodeString(101710320 - (-7038 and 0xFFFF), 101710320 - (-19644 and 0xFFFF), 2783037133794L.toInt()))
        )
        // This branch calls `onClose` itself, while the other branches hand it to the dialog
        // helper.
        onClose?.invoke()
      }
      ConnectionCode.NO_RETRIES_LEFT -> {
        GuestNotifications.showNoRetriesLeftDialog(onClose = onClose)
      }
      ConnectionCode.SESSION_NOT_FOUND -> {
        // A null message makes `requireNotNull` throw IllegalArgumentException before any dialog
        // opens, and `onClose` is not called.
        GuestNotifications.showSessionNotFoundDialog(requireNotNull(message) { decodeString(101710320 - (-7039 and 0xFFFF), 101710320 - (-23493 and 0xFFFF), 2783037133794L.toInt()) }, onClose)
      }
      ConnectionCode.CONNECTION_DECLINED -> {
        GuestNotifications.showCwmConnectionDeclinedDialog(message, onClose = onClose)
      }
      ConnectionCode.FREE_SESSION_ENDED ->  {
        GuestNotifications.showFreeSessionEndedDialog(onClose = onClose)
      }
      ConnectionCode.KICKED_BY_HOST -> {
        GuestNotifications.showKickedByHostDialog(onClose = onClose)
      }
      ConnectionCode.SESSION_ENDED_BY_HOST -> {
        GuestNotifications.showSessionEndedByHostDialog(message, onClose = onClose)
      }
      ConnectionCode.CWM_HOST_EXITING -> {
        GuestNotifications.showCwmHostExitingDialog(message, onClose = onClose)
      }
      ConnectionCode.ERROR, ConnectionCode.OTHERS -> {
        // A missing message falls back to a generic bundle text, so the error dialog always has a
        // body.
        GuestNotifications.showCwmErrorDialog(message ?: CodeWithMeCommonBundle.message(decodeString(101710320 - (-7036 and 0xFFFF), 101710320 - (-7311 and 0xFFFF), 2783037133794L.toInt())), onClose = onClose)
      }
      else -> {
        // Codes without a branch throw IllegalStateException, with `clientTag` and the code name
        // in the text, and no callback fires.
        error(clientTag + decodeString(101710320 - (-7037 and 0xFFFF), -101710320 - -(-30147 and 0xFFFF), 2783037133794L.toInt()) + connectionCode)
      }
    }
  }

  /**
   * Each known decline reason maps to a connection code and its `ConnectionErrorMessage` text. For
   * example, GuestLimitReached yields GUEST_LIMIT_REACHED and that reason's message. Unknown
   * reasons throw IllegalStateException.
   */
  private fun ConnectionStateKind.Declined.toTerminatedState(): ConnectionStateKind.Terminated {
    val (connectionCode, errorMessage) = when (reason) {
      ConnectionDeclineReason.UserDeclined -> {
        ConnectionCode.CONNECTION_DECLINED to ConnectionErrorMessage(ConnectionDeclineReason.UserDeclined).text()
      }
      ConnectionDeclineReason.GuestLimitReached -> {
        ConnectionCode.GUEST_LIMIT_REACHED to ConnectionErrorMessage(ConnectionDeclineReason.GuestLimitReached).text()
      }
      ConnectionDeclineReason.OtherControllerLaunched -> {
        ConnectionCode.OTHER_CONTROLLER_LAUNCHED to ConnectionErrorMessage(ConnectionDeclineReason.OtherControllerLaunched).text()
      }
      ConnectionDeclineReason.HostExit -> {
        ConnectionCode.HOST_EXIT to ConnectionErrorMessage(ConnectionDeclineReason.HostExit).text()
      }
      else -> {
        error(decodeString(-1256830230 - -9416, 1256830230 + 6460, 60083554347314L.toInt()) + reason)
      }
    }
    // The code becomes a numeric exit code so the result has the same shape as a real Terminated
    // state.
    return ConnectionStateKind.Terminated(connectionCode.toExitCode(), errorMessage)
  }

  private companion object {
    /**
     * Holds the raw entries produced by `init`. Both arrays have nine slots.
     */
    private val encodedStrings: Array<String?>
    /**
     * Holds the lazily decoded form of each raw entry; null means not yet decoded.
     */
    private val decodedStrings: Array<String?>

    // Splits the length-prefixed encoded data into the string table
    init {
      // `count` fills the slots in order, so the data must hold no more than nine segments in
      // total.
      val strings = arrayOfNulls<String>(9)
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 2
      // The loop increments `position` before every read, so -1 makes the first segment start at
      // offset 0.
      var position = -1
      var key = 86
      var lastPass = false
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          // The mask cycles with period 7, so char 8 uses the same mask as char 1. It is XORed
          // with the pass key before being applied.
          val mask = when (index % 7) {
            0 -> 69
            1 -> 60
            2 -> 122
            3 -> 26
            4 -> 23
            5 -> 122
            else -> 126
          }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < dataLength) {
          // `position` now points at the length char. The increment at the top of the loop then
          // skips it, so the next segment starts just after it.
          segmentLength = data[position].code
          continue
        }
        // The loop runs two passes. The second pass uses a new data string, an initial length of
        // 30 and key 26, and it ends the loop.
        if (lastPass) break
        data = ""
        dataLength = data.length
        segmentLength = 30
        position = -1
        key = 26
        lastPass = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The three arguments reduce to a 16-bit slot index, and only the XOR of `index` and `key`
      // matters. Callers pass expressions that evaluate to the slot they need.
      val slot = (index xor key xor 0xffff8688.toInt()) and 0xffff
      // Each slot is decoded at most once, and later calls return the cached string.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the entry's first raw char picks a shift from a 256-case permutation.
        // The first char is itself decoded in the loop below.
        val shift = when (chars[0].code and 0xff) {
          0 -> 118; 1 -> 223; 2 -> 52; 3 -> 85; 4 -> 183; 5 -> 66; 6 -> 225; 7 -> 141
          8 -> 98; 9 -> 170; 10 -> 152; 11 -> 6; 12 -> 186; 13 -> 82; 14 -> 125; 15 -> 232
          16 -> 167; 17 -> 155; 18 -> 123; 19 -> 157; 20 -> 94; 21 -> 208; 22 -> 122; 23 -> 174
          24 -> 32; 25 -> 247; 26 -> 197; 27 -> 196; 28 -> 68; 29 -> 47; 30 -> 211; 31 -> 58
          32 -> 182; 33 -> 87; 34 -> 27; 35 -> 138; 36 -> 112; 37 -> 164; 38 -> 222; 39 -> 175
          40 -> 106; 41 -> 229; 42 -> 115; 43 -> 169; 44 -> 233; 45 -> 88; 46 -> 56; 47 -> 143
          48 -> 149; 49 -> 158; 50 -> 226; 51 -> 20; 52 -> 161; 53 -> 177; 54 -> 13; 55 -> 107
          56 -> 91; 57 -> 133; 58 -> 29; 59 -> 130; 60 -> 142; 61 -> 26; 62 -> 40; 63 -> 235
          64 -> 100; 65 -> 162; 66 -> 78; 67 -> 168; 68 -> 43; 69 -> 57; 70 -> 248; 71 -> 77
          72 -> 190; 73 -> 129; 74 -> 33; 75 -> 137; 76 -> 119; 77 -> 102; 78 -> 103; 79 -> 181
          80 -> 111; 81 -> 73; 82 -> 18; 83 -> 249; 84 -> 45; 85 -> 59; 86 -> 11; 87 -> 76
          88 -> 150; 89 -> 134; 90 -> 246; 91 -> 53; 92 -> 48; 93 -> 206; 94 -> 218; 95 -> 184
          96 -> 153; 97 -> 3; 98 -> 28; 99 -> 217; 100 -> 60; 101 -> 120; 102 -> 96; 103 -> 109
          104 -> 207; 105 -> 203; 106 -> 93; 107 -> 195; 108 -> 204; 109 -> 44; 110 -> 37; 111 -> 216
          112 -> 178; 113 -> 83; 114 -> 243; 115 -> 51; 116 -> 210; 117 -> 191; 118 -> 74; 119 -> 189
          120 -> 163; 121 -> 25; 122 -> 131; 123 -> 1; 124 -> 113; 125 -> 221; 126 -> 49; 127 -> 39
          128 -> 144; 129 -> 110; 130 -> 127; 131 -> 159; 132 -> 41; 133 -> 236; 134 -> 252; 135 -> 121
          136 -> 12; 137 -> 146; 138 -> 253; 139 -> 61; 140 -> 187; 141 -> 75; 142 -> 224; 143 -> 95
          144 -> 228; 145 -> 128; 146 -> 135; 147 -> 10; 148 -> 71; 149 -> 132; 150 -> 5; 151 -> 244
          152 -> 116; 153 -> 148; 154 -> 31; 155 -> 160; 156 -> 194; 157 -> 19; 158 -> 90; 159 -> 0
          160 -> 227; 161 -> 22; 162 -> 215; 163 -> 108; 164 -> 242; 165 -> 67; 166 -> 188; 167 -> 35
          168 -> 50; 169 -> 34; 170 -> 92; 171 -> 65; 172 -> 192; 173 -> 2; 174 -> 201; 175 -> 23
          176 -> 209; 177 -> 17; 178 -> 147; 179 -> 15; 180 -> 114; 181 -> 55; 182 -> 89; 183 -> 36
          184 -> 193; 185 -> 64; 186 -> 219; 187 -> 140; 188 -> 198; 189 -> 173; 190 -> 21; 191 -> 239
          192 -> 54; 193 -> 171; 194 -> 237; 195 -> 9; 196 -> 213; 197 -> 145; 198 -> 97; 199 -> 205
          200 -> 250; 201 -> 172; 202 -> 151; 203 -> 117; 204 -> 104; 205 -> 101; 206 -> 42; 207 -> 38
          208 -> 8; 209 -> 126; 210 -> 240; 211 -> 79; 212 -> 4; 213 -> 179; 214 -> 166; 215 -> 202
          216 -> 212; 217 -> 69; 218 -> 80; 219 -> 139; 220 -> 238; 221 -> 154; 222 -> 124; 223 -> 165
          224 -> 176; 225 -> 241; 226 -> 255; 227 -> 16; 228 -> 199; 229 -> 200; 230 -> 30; 231 -> 180
          232 -> 99; 233 -> 136; 234 -> 14; 235 -> 105; 236 -> 214; 237 -> 185; 238 -> 245; 239 -> 24
          240 -> 7; 241 -> 254; 242 -> 86; 243 -> 231; 244 -> 230; 245 -> 62; 246 -> 220; 247 -> 81
          248 -> 234; 249 -> 156; 250 -> 72; 251 -> 251; 252 -> 46; 253 -> 84; 254 -> 70
          else -> 63
        }
        // `seed` XOR `key` supplies two starting keys: its low byte for even positions and its
        // second byte for odd ones.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        // Subtracting the shift can go below zero, so 256 is added to wrap the value. For example,
        // a low byte of 10 with shift 20 gives -10, which becomes 246.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each char, its key is rotated
        // right by 3 within 8 bits and XORed with the decoded char. Each output therefore depends
        // on all earlier chars at the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning makes repeated lookups return the same String instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
