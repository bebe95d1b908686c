/*
 * Passes requested connection state changes through a private buffered flow, checks each one
 * against the current state, and publishes accepted ones on a replaying flow that holds the latest
 * state. updateState feeds the private flow. The first coroutine started in init reads the current
 * state, runs isValidTransition, calls shutdown for Declined, Closed, Faulted and Terminated, and
 * then emits the new state. A second coroutine forwards published states to onStateChanged. The
 * companion decodes a packed table of message texts when the class loads and decodes single
 * entries on demand, caching each one.
 */
package com.intellij.platform.split.connection.state

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Holds the current connection state and validates the transitions requested through [updateState].
 */
abstract class ConnectionStateHolder(protected val scope: CoroutineScope) {

  /**
   * With a replay of one, this flow holds the current state: its replay cache is seeded here, and
   * first() on it returns the latest accepted state.
   */
  protected val mutableStateFlow = MutableSharedFlow<ConnectionStateKind>(
    replay = replay,
    extraBufferCapacity = bufferCapacity,
  ).apply {
    // tryEmit into a flow with a replay slot succeeds even with no subscribers, so the holder
    // starts in NotConnected before any collector exists.
    tryEmit(initialState)
  }
  /**
   * Outside callers get a read-only view, but subclasses can still emit on mutableStateFlow
   * directly, and that path skips the transition checks.
   */
  val stateFlow: SharedFlow<ConnectionStateKind> get() = mutableStateFlow.asSharedFlow()

  abstract val tag: String

  /**
   * Called by the transition collector before the terminal state is published, so stateFlow and
   * onStateChanged see that state only after this returns.
   */
  abstract suspend fun shutdown(exitCode: Int, message: String?)
  /**
   * On subscription it receives the replayed latest state, then each later published state in
   * order.
   */
  abstract suspend fun onStateChanged(state: ConnectionStateKind)

  /**
   * Only queues the request; validation, shutdown and publication happen later in the collector
   * started by init, so stateFlow may still show the old state when this returns.
   */
  suspend fun updateState(state: ConnectionStateKind) {
    log.debug { tag + decryptString(-618650400 - -28256, -618650400 - -31320, 15715903941616L.toInt()) + state }
    // Once the collector subscribes, emit suspends the caller only when the collector lags by more
    // than the buffer holds. Before that, the replay slot keeps just the most recent request.
    updates.emit(state)
  }

  /**
   * Does not wait for a new state, because the replay cache is seeded in the initializer.
   */
  suspend fun firstState(): ConnectionStateKind {
    return mutableStateFlow.first()
  }

  /**
   * Declared above init because Kotlin runs property initializers and init blocks in textual
   * order, and the collector launched there reads this flow.
   */
  private val updates = MutableSharedFlow<ConnectionStateKind>(replay, extraBufferCapacity = bufferCapacity)

  init {
    // Requests are handled one at a time, so each check sees the state left by the previous
    // accepted one. For example, if Connecting and then Connected are queued, Connected is checked
    // against Connecting, not NotConnected.
    scope.launch {
      updates.collect { newState ->
        val currentState = mutableStateFlow.first()
        // false marks a repeated state, and the request is dropped with no shutdown, emit or
        // onStateChanged call. An exception from a throwing branch leaves collect and ends this
        // coroutine, so later requests are not processed.
        if (isValidTransition(currentState, newState)) {
          if (log.isDebugEnabled) log.debug("$tag transition: $currentState -> $newState")

          // For example, Connected to Closed calls shutdown(-1, "Closed"), taking the message from
          // the class's simple name, while Terminated passes its own exit code and reason.
          when (newState) {
            is ConnectionStateKind.Declined,
            is ConnectionStateKind.Closed,
            is ConnectionStateKind.Faulted,
            -> shutdown(exitCode = -1, message = newState.javaClass.simpleName)
            is ConnectionStateKind.Terminated -> shutdown(exitCode = newState.exitCode, message = newState.reason)
            else -> Unit
          }

          mutableStateFlow.emit(newState)
        }
      }
    }
    // Runs in its own coroutine so a slow onStateChanged does not stall validation; the flow's
    // buffer absorbs the lag until it fills.
    scope.launch {
      mutableStateFlow.collect { state ->
        onStateChanged(state)
      }
    }
  }

  /**
   * Returns true to accept and false to ignore a duplicate; the throw helpers end it with an
   * exception. Each when covers all seven kinds without else, so a new kind must be placed in
   * every branch before this compiles.
   */
  private fun isValidTransition(currentValue: ConnectionStateKind, newValue: ConnectionStateKind): Boolean {
    // The lambda form builds the message only when debug logging is enabled.
    log.debug {
      tag + decryptString(1580310990 - 17526, 1580310990 - 16404, 23826898281963L.toInt()) + currentValue +
      decryptString(1580310990 - 17525, 1580310990 - 16294, 23826898281963L.toInt()) + newValue
    }

    // Transition rules:
    // - * -> NotConnected ✗ (throws)
    // - NotConnected -> Connecting ✓
    // - NotConnected -> any other state ✗ (logged as error, still accepted)
    // - Connecting -> Connected/Faulted/Closed/Declined/Terminated ✓
    // - Connected -> Connecting ✗ (logged as error, still accepted)
    // - Connected -> Faulted/Closed/Declined/Terminated ✓
    // - Faulted/Closed/Declined -> Connecting/Terminated ✓
    // - Faulted/Closed/Declined -> Connected or another of them ✗ (logged as error, still accepted)
    // - Terminated -> * ✗ (throws)
    // - a repeated state other than NotConnected is ignored

    return when (currentValue) {
      is ConnectionStateKind.NotConnected -> when (newValue) {
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Declined -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Faulted -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Closed -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Terminated -> logInvalidTransition(currentValue, newValue)
      }
      is ConnectionStateKind.Connecting -> when (newValue) {
        is ConnectionStateKind.Connecting -> false
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> true
        is ConnectionStateKind.Declined -> true
        is ConnectionStateKind.Faulted -> true
        is ConnectionStateKind.Closed -> true
        is ConnectionStateKind.Terminated -> true
      }
      is ConnectionStateKind.Connected -> when (newValue) {
        is ConnectionStateKind.Connected -> false
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connecting -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Declined -> true
        is ConnectionStateKind.Faulted -> true
        is ConnectionStateKind.Closed -> true
        is ConnectionStateKind.Terminated -> true
      }
      is ConnectionStateKind.Declined -> when (newValue) {
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Declined -> false
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Faulted -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Closed -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Terminated -> true
      }
      is ConnectionStateKind.Faulted -> when (newValue) {
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Faulted -> false
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Declined -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Closed -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Terminated -> true
      }
      is ConnectionStateKind.Closed -> when (newValue) {
        is ConnectionStateKind.Connecting -> true
        is ConnectionStateKind.Closed -> false
        is ConnectionStateKind.NotConnected -> throwNotConnectedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Declined -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Faulted -> logInvalidTransition(currentValue, newValue)
        is ConnectionStateKind.Terminated -> true
      }
      is ConnectionStateKind.Terminated -> when (newValue) {
        is ConnectionStateKind.Terminated -> false
        is ConnectionStateKind.NotConnected -> throwTerminatedTransition(currentValue, newValue)
        is ConnectionStateKind.Connecting -> throwTerminatedTransition(currentValue, newValue)
        is ConnectionStateKind.Connected -> throwTerminatedTransition(currentValue, newValue)
        is ConnectionStateKind.Declined -> throwTerminatedTransition(currentValue, newValue)
        is ConnectionStateKind.Faulted -> throwTerminatedTransition(currentValue, newValue)
        is ConnectionStateKind.Closed -> throwTerminatedTransition(currentValue, newValue)
      }
    }
  }

  /**
   * The Nothing return type lets it stand as a Boolean branch; error throws IllegalStateException
   * carrying both states.
   */
  private fun throwNotConnectedTransition(currentState: ConnectionStateKind, newState: ConnectionStateKind.NotConnected): Nothing {
    error(decryptString(-2105901690 - -29371, 2105901690 - 22675, 36595227248884L.toInt()) + currentState +
          decryptString(-2105901690 - -29370, 2105901690 - 8060, 36595227248884L.toInt()) + newState)
  }

  /**
   * Accepts the transition anyway: it returns true after logging, so the collector still calls
   * shutdown and publishes the new state.
   */
  private fun logInvalidTransition(currentState: ConnectionStateKind, newState: ConnectionStateKind): Boolean {
    return true.also {
      log.error(decryptString(-1933151430 + -60259, 1933151430 + 54907, 93116824174432L.toInt()) + currentState +
                decryptString(-1933151430 + -60262, 1933151430 + 34980, 93116824174432L.toInt()) + newState)
    }
  }

  /**
   * Any move away from Terminated ends here, which makes Terminated final.
   */
  private fun throwTerminatedTransition(currentState: ConnectionStateKind.Terminated, newState: ConnectionStateKind): Nothing {
    error(decryptString(-1659084060 + 54711, 1658952990 + 62283, 15652519837741L.toInt()) + currentState +
          decryptString(-1659084060 + 54709, 1659084060 - 62197, 15652519837741L.toInt()) + newState)
  }

  companion object {
    // Encoded string table, decoded once when the class is loaded
    private val encryptedStrings: Array<String> = decodeStringTable()
    /**
     * Cache for decryptString, with the same nine slots as the decoded table.
     */
    private val decryptedStrings = arrayOfNulls<String>(9)

    /**
     * One logger is shared by all instances; the tag property tells them apart in messages.
     */
    private val log = logger<Companion>()
    private val initialState = ConnectionStateKind.NotConnected

    /**
     * A single replayed value lets firstState and late subscribers read the latest state.
     */
    private const val replay = 1
    /**
     * Extra slots beyond the replay slot before emit suspends.
     */
    private const val bufferCapacity = 10

    /**
     * Each block is read as chunks: the first chunk's length comes from the Triple, and each later
     * length comes from the character right after the previous chunk.
     */
    private fun decodeStringTable(): Array<String> {
      val strings = arrayOfNulls<String>(9)
      var count = 0
      // Two encoded blocks, each a sequence of length-prefixed chunks XOR-ed with the block's key
      for ((blob, firstLength, key) in listOf(Triple("", 14, 112), Triple("", 34, 122))) {
        var length = firstLength
        // Starts at -1 because the loop increments before reading; later, that increment steps
        // over the length character.
        var position = -1
        while (true) {
          position++
          val chars = blob.substring(position, position + length).toCharArray()
          var k = 0
          do {
            // The mask repeats every seven positions, so positions 0 and 7 both use chunkMask(0).
            chars[k] = (chars[k].code xor (key xor chunkMask(k % 7))).toChar()
            k++
          } while (k < chars.size)
          // count runs across both blocks, so the second block's strings follow the first block's
          // strings in the nine-slot array.
          strings[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // A chunk length is one char code, so a chunk holds at most 65535 characters.
          length = blob[position].code
        }
      }
      // The cast assumes all nine slots were filled; a null slot would only show up when
      // decryptString reads it.
      @Suppress("UNCHECKED_CAST")
      return strings as Array<String>
    }

    private fun chunkMask(index: Int): Int = when (index) {
      0 -> 21
      1 -> 24
      2 -> 17
      3 -> 5
      4 -> 78
      5 -> 63
      else -> 45
    }

    /**
     * Decodes one table entry by index and caches the result, so each entry is decoded at most
     * once.
     */
    private fun decryptString(first: Int, second: Int, seed: Int): String {
      // Only the low 16 bits of the mix select the slot, which must fall within the nine cached
      // slots.
      val index = (first xor seed xor 0xffffb8b1.toInt()) and 0xffff
      // A repeated call for the same index returns the cached string without decoding again.
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index].toCharArray()
      // The low byte of the stored first character picks a key byte; that character is itself
      // decoded below at k = 0.
      val keyByte = stringKeyByte(chars[0].code and 0xff)
      val mixed = second xor seed
      // The subtraction wraps into 0..255: for example, 10 minus 20 gives -10, which becomes 246.
      var evenKey = (mixed and 0xff) - keyByte
      if (evenKey < 0) evenKey += 256
      // The second byte of the mixed value seeds the key for odd positions.
      var oddKey = ((mixed and 0xffff) ushr 8) - keyByte
      if (oddKey < 0) oddKey += 256
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // The key rotates right by three within a byte and then mixes in the decoded character,
          // so each output depends on all earlier characters of the same parity. For example, key
          // 1 rotates to 32 before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
        }
        else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      // The string is interned and cached so later lookups for this index share one instance.
      return String(chars).intern().also { decryptedStrings[index] = it }
    }

    /**
     * Maps each value from 0 to 254 to a byte; 255 and any other input fall to the else branch.
     */
    private fun stringKeyByte(index: Int): Int = when (index) {
      0 -> 250; 1 -> 14; 2 -> 165; 3 -> 105; 4 -> 195; 5 -> 49; 6 -> 100; 7 -> 27
      8 -> 190; 9 -> 168; 10 -> 97; 11 -> 209; 12 -> 128; 13 -> 20; 14 -> 241; 15 -> 109
      16 -> 7; 17 -> 153; 18 -> 84; 19 -> 163; 20 -> 3; 21 -> 215; 22 -> 213; 23 -> 120
      24 -> 170; 25 -> 162; 26 -> 6; 27 -> 211; 28 -> 19; 29 -> 91; 30 -> 187; 31 -> 83
      32 -> 18; 33 -> 73; 34 -> 193; 35 -> 169; 36 -> 161; 37 -> 210; 38 -> 214; 39 -> 88
      40 -> 70; 41 -> 181; 42 -> 23; 43 -> 226; 44 -> 158; 45 -> 10; 46 -> 167; 47 -> 221
      48 -> 204; 49 -> 113; 50 -> 110; 51 -> 62; 52 -> 1; 53 -> 123; 54 -> 36; 55 -> 78
      56 -> 172; 57 -> 40; 58 -> 146; 59 -> 48; 60 -> 60; 61 -> 234; 62 -> 79; 63 -> 156
      64 -> 171; 65 -> 117; 66 -> 205; 67 -> 183; 68 -> 182; 69 -> 155; 70 -> 102; 71 -> 186
      72 -> 55; 73 -> 32; 74 -> 13; 75 -> 126; 76 -> 52; 77 -> 38; 78 -> 47; 79 -> 141
      80 -> 212; 81 -> 61; 82 -> 231; 83 -> 90; 84 -> 224; 85 -> 59; 86 -> 235; 87 -> 245
      88 -> 28; 89 -> 44; 90 -> 95; 91 -> 166; 92 -> 201; 93 -> 144; 94 -> 246; 95 -> 15
      96 -> 4; 97 -> 66; 98 -> 21; 99 -> 45; 100 -> 147; 101 -> 33; 102 -> 225; 103 -> 67
      104 -> 115; 105 -> 2; 106 -> 174; 107 -> 35; 108 -> 252; 109 -> 244; 110 -> 133; 111 -> 11
      112 -> 135; 113 -> 188; 114 -> 134; 115 -> 65; 116 -> 236; 117 -> 80; 118 -> 31; 119 -> 208
      120 -> 143; 121 -> 249; 122 -> 191; 123 -> 43; 124 -> 41; 125 -> 118; 126 -> 25; 127 -> 157
      128 -> 106; 129 -> 192; 130 -> 94; 131 -> 24; 132 -> 22; 133 -> 0; 134 -> 8; 135 -> 229
      136 -> 124; 137 -> 131; 138 -> 68; 139 -> 227; 140 -> 101; 141 -> 71; 142 -> 253; 143 -> 119
      144 -> 196; 145 -> 148; 146 -> 177; 147 -> 16; 148 -> 96; 149 -> 176; 150 -> 218; 151 -> 217
      152 -> 149; 153 -> 53; 154 -> 92; 155 -> 216; 156 -> 239; 157 -> 219; 158 -> 248; 159 -> 9
      160 -> 136; 161 -> 184; 162 -> 54; 163 -> 150; 164 -> 12; 165 -> 142; 166 -> 108; 167 -> 37
      168 -> 207; 169 -> 222; 170 -> 114; 171 -> 240; 172 -> 197; 173 -> 137; 174 -> 50; 175 -> 86
      176 -> 139; 177 -> 34; 178 -> 76; 179 -> 140; 180 -> 189; 181 -> 180; 182 -> 5; 183 -> 247
      184 -> 132; 185 -> 58; 186 -> 39; 187 -> 63; 188 -> 199; 189 -> 185; 190 -> 42; 191 -> 238
      192 -> 77; 193 -> 111; 194 -> 112; 195 -> 107; 196 -> 26; 197 -> 152; 198 -> 154; 199 -> 98
      200 -> 57; 201 -> 233; 202 -> 243; 203 -> 30; 204 -> 220; 205 -> 179; 206 -> 69; 207 -> 232
      208 -> 82; 209 -> 129; 210 -> 200; 211 -> 81; 212 -> 194; 213 -> 130; 214 -> 254; 215 -> 64
      216 -> 17; 217 -> 228; 218 -> 51; 219 -> 173; 220 -> 93; 221 -> 125; 222 -> 121; 223 -> 202
      224 -> 237; 225 -> 56; 226 -> 255; 227 -> 103; 228 -> 89; 229 -> 138; 230 -> 178; 231 -> 145
      232 -> 164; 233 -> 242; 234 -> 198; 235 -> 29; 236 -> 99; 237 -> 72; 238 -> 46; 239 -> 223
      240 -> 122; 241 -> 230; 242 -> 85; 243 -> 127; 244 -> 203; 245 -> 251; 246 -> 159; 247 -> 87
      248 -> 104; 249 -> 175; 250 -> 160; 251 -> 116; 252 -> 151; 253 -> 75; 254 -> 206
      else -> 74
    }
  }
}
