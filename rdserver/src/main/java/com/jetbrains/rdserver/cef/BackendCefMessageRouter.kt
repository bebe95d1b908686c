/*
 * Routes CEF message-router queries, which arrive as RdCefQuery model objects, to registered
 * CefMessageRouterHandler instances and returns each handler's answer as an RdCefQueryResponse.
 * handleQuery offers a query to the handlers in list order and stops at the first one that accepts
 * it. It records that handler's callback in pendingQueries and suspends until the callback
 * completes. cancelPending and removeHandler use the same map, under its lock, to cancel callbacks
 * that are still waiting. Log and cancel texts come from a lazily filled table of masked strings
 * in the companion object.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

/**
 * Top-level and internal, so this one logger is shared across the module; log checks its debug
 * level before building any message.
 */
internal val LOG = Logger.getInstance(BackendCefMessageRouter::class.java)

class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {

  companion object {
    // String literals are stored masked and decoded lazily on first use.
    private val ENCODED_STRINGS: Array<String?>
    private val DECODED_STRINGS: Array<String?>

    /**
     * Both unpack calls fill one 18-slot array. The second starts at the count returned by the
     * first, so it appends rather than overwriting.
     */
    init {
      val strings = arrayOfNulls<String>(18)
      val count = unpackStrings("", 7, 94, strings, 0)
      unpackStrings("", 17, 68, strings, count)
      ENCODED_STRINGS = strings
      DECODED_STRINGS = arrayOfNulls(18)
    }

    // Each chunk is followed by a char holding the length of the next chunk.
    private fun unpackStrings(packed: String, firstLength: Int, mask: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = -1
      // position starts at -1 and is incremented before each substring. After the first chunk,
      // that increment skips the length char that the previous pass read at position.
      while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        var index = 0
        do {
          // The key depends on index modulo 7, so index 9 is masked with the same value as index
          // 2.
          chars[index] = (chars[index].code xor (mask xor chunkKey(index))).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        position += length
        // Returns the next free slot, which is the number of slots filled so far when start was 0.
        if (position >= packed.length) return count
        length = packed[position].code
      }
    }

    private fun chunkKey(position: Int): Int = when (position % 7) {
      0 -> 100
      1 -> 121
      2 -> 8
      3 -> 66
      4 -> 25
      5 -> 106
      else -> 67
    }

    /**
     * The caller masks its argument with 0xff, so inputs range over 0..255; only 255 reaches the
     * else branch.
     */
    private fun seedOffset(first: Int): Int = when (first) {
      0 -> 235; 1 -> 203; 2 -> 237; 3 -> 51; 4 -> 102; 5 -> 15; 6 -> 86; 7 -> 127
      8 -> 57; 9 -> 253; 10 -> 13; 11 -> 104; 12 -> 183; 13 -> 208; 14 -> 103; 15 -> 232
      16 -> 242; 17 -> 23; 18 -> 145; 19 -> 20; 20 -> 70; 21 -> 11; 22 -> 189; 23 -> 239
      24 -> 72; 25 -> 83; 26 -> 226; 27 -> 166; 28 -> 143; 29 -> 188; 30 -> 233; 31 -> 200
      32 -> 76; 33 -> 46; 34 -> 14; 35 -> 58; 36 -> 215; 37 -> 84; 38 -> 128; 39 -> 126
      40 -> 26; 41 -> 213; 42 -> 74; 43 -> 152; 44 -> 151; 45 -> 198; 46 -> 61; 47 -> 29
      48 -> 92; 49 -> 66; 50 -> 193; 51 -> 249; 52 -> 224; 53 -> 247; 54 -> 17; 55 -> 138
      56 -> 149; 57 -> 107; 58 -> 118; 59 -> 174; 60 -> 115; 61 -> 184; 62 -> 60; 63 -> 69
      64 -> 172; 65 -> 199; 66 -> 175; 67 -> 2; 68 -> 53; 69 -> 25; 70 -> 230; 71 -> 132
      72 -> 22; 73 -> 202; 74 -> 204; 75 -> 238; 76 -> 141; 77 -> 65; 78 -> 88; 79 -> 39
      80 -> 194; 81 -> 97; 82 -> 130; 83 -> 12; 84 -> 156; 85 -> 98; 86 -> 135; 87 -> 170
      88 -> 41; 89 -> 93; 90 -> 167; 91 -> 117; 92 -> 162; 93 -> 190; 94 -> 63; 95 -> 205
      96 -> 182; 97 -> 180; 98 -> 54; 99 -> 158; 100 -> 248; 101 -> 210; 102 -> 160; 103 -> 42
      104 -> 47; 105 -> 124; 106 -> 197; 107 -> 217; 108 -> 18; 109 -> 209; 110 -> 114; 111 -> 169
      112 -> 7; 113 -> 52; 114 -> 154; 115 -> 1; 116 -> 49; 117 -> 251; 118 -> 110; 119 -> 95
      120 -> 231; 121 -> 81; 122 -> 181; 123 -> 19; 124 -> 82; 125 -> 157; 126 -> 131; 127 -> 255
      128 -> 159; 129 -> 16; 130 -> 78; 131 -> 116; 132 -> 236; 133 -> 96; 134 -> 31; 135 -> 45
      136 -> 148; 137 -> 43; 138 -> 32; 139 -> 119; 140 -> 222; 141 -> 101; 142 -> 252; 143 -> 206
      144 -> 168; 145 -> 246; 146 -> 227; 147 -> 139; 148 -> 85; 149 -> 123; 150 -> 34; 151 -> 137
      152 -> 176; 153 -> 229; 154 -> 64; 155 -> 201; 156 -> 36; 157 -> 163; 158 -> 59; 159 -> 111
      160 -> 250; 161 -> 241; 162 -> 129; 163 -> 55; 164 -> 79; 165 -> 223; 166 -> 147; 167 -> 56
      168 -> 254; 169 -> 28; 170 -> 142; 171 -> 218; 172 -> 0; 173 -> 105; 174 -> 225; 175 -> 177
      176 -> 195; 177 -> 89; 178 -> 185; 179 -> 179; 180 -> 80; 181 -> 214; 182 -> 62; 183 -> 33
      184 -> 140; 185 -> 207; 186 -> 44; 187 -> 150; 188 -> 125; 189 -> 212; 190 -> 100; 191 -> 186
      192 -> 216; 193 -> 244; 194 -> 228; 195 -> 73; 196 -> 112; 197 -> 173; 198 -> 146; 199 -> 8
      200 -> 99; 201 -> 221; 202 -> 21; 203 -> 68; 204 -> 122; 205 -> 75; 206 -> 136; 207 -> 40
      208 -> 133; 209 -> 77; 210 -> 37; 211 -> 71; 212 -> 94; 213 -> 3; 214 -> 134; 215 -> 91
      216 -> 109; 217 -> 27; 218 -> 178; 219 -> 240; 220 -> 113; 221 -> 155; 222 -> 35; 223 -> 153
      224 -> 10; 225 -> 87; 226 -> 187; 227 -> 30; 228 -> 171; 229 -> 144; 230 -> 165; 231 -> 191
      232 -> 245; 233 -> 196; 234 -> 234; 235 -> 6; 236 -> 220; 237 -> 50; 238 -> 5; 239 -> 211
      240 -> 121; 241 -> 90; 242 -> 24; 243 -> 164; 244 -> 67; 245 -> 4; 246 -> 106; 247 -> 243
      248 -> 38; 249 -> 219; 250 -> 192; 251 -> 120; 252 -> 161; 253 -> 9; 254 -> 48
      else -> 108
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The three arguments only select a slot. The mask keeps it non-negative, but it must still
      // come out below 18 or the array access throws.
      val slot = (index xor key xor 0x548) and 0xffff
      // Each slot is decoded once and cached, so later calls with the same arguments return the
      // stored interned string.
      if (DECODED_STRINGS[slot] == null) {
        val chars = ENCODED_STRINGS[slot]!!.toCharArray()
        val offset = seedOffset(chars[0].code and 0xff)
        val mixed = seed xor key
        // Subtracting the offset can go negative; for example, a low byte of 10 with an offset of
        // 20 gives -10, which wraps to 246.
        var low = (mixed and 0xff) - offset
        if (low < 0) {
          low += 256
        }
        var high = ((mixed and 0xffff) ushr 8) - offset
        if (high < 0) {
          high += 256
        }
        // Even positions use the low key and odd positions the high key. Each key then changes
        // based on the char it just produced.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor low).toChar()
            // The key is rotated right by 3 within 8 bits and then mixed with the decoded char;
            // for example, a key of 1 becomes 32 before the xor.
            low = (((low ushr 3) or (low shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor high).toChar()
            high = (((high ushr 3) or (high shl 5)) xor chars[position].code) and 0xff
          }
        }
        DECODED_STRINGS[slot] = String(chars).intern()
      }
      return DECODED_STRINGS[slot]!!
    }
  }

  // Copy-on-write, so handleQuery iterates over a snapshot and handlers can be added or removed
  // while a query is suspended without a ConcurrentModificationException.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // MultiMap is not synchronized itself, so every access below locks on this instance.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  override fun dispose() {
  }

  // A null handler matches every handler and a null browser matches every browser. Matching
  // callbacks are cancelled but stay in the map until handleQuery's finally block removes them.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      pendingQueries.entrySet().forEach {
        if (handler != null && handler != it.key) return@forEach

        it.value.filter { callback -> browser == null || browser == callback.browser }.forEach { callback ->
          callback.cancel(decodeString(1102822980 + 29417, -1102822980 - 16993, 91269157893219L.toInt()))
        }
      }
    }
  }

  // A handler added with first set to true is offered queries before all earlier ones.
  // Registration always reports success.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    if (first) handlers.add(0, handler) else handlers.add(handler)
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    // An unknown handler returns false and leaves pending queries untouched.
    if (!handlers.remove(handler)) return false
    synchronized(pendingQueries) {
      pendingQueries[handler].forEach { it.cancel(decodeString(145749840 - 28313, -145749840 - 1319, 7696727117308L.toInt())) }
    }
    return true
  }

  // Suspends until the accepting handler completes its callback. If no handler accepts the query,
  // it returns a failure with code -1 and no message.
  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    log(browser, query) {
      decodeString(-1917423030 - 45882, -1917423030 - 55576, 47934212520531L.toInt()) + query.persistent +
      decodeString(-1917423030 - 45875, 1917423030 + 32297, 47934212520531L.toInt()) + query.request
    }
    val cefFrame = fromModel(query.frame)
    handlers.forEach { handler ->
      val callback = CompletableCefQueryCallback(browser)
      if (handler.onQuery(browser, cefFrame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) { decodeString(-2095416090 - 64509, -2095416090 - 34569, 84531450840492L.toInt()) + handler }
        synchronized(pendingQueries) {
          // Registered before awaiting so that cancelPending or removeHandler can cancel the query
          // while handleQuery is suspended.
          pendingQueries.putValue(handler, callback)
        }
        val response = try {
          callback.await()
        }
        catch (t: CancellationException) {
          handler.onQueryCanceled(browser, cefFrame, query.queryId)
          log(browser, query) { decodeString(2045085210 + 41832, -2045085210 - 61473, 18560598813892L.toInt()) }
          throw t
        }
        catch (t: OurCancellationException) {
          handler.onQueryCanceled(browser, cefFrame, query.queryId)
          log(browser, query) { decodeString(1660132620 + 49205, 1660132620 + 29946, 121931486746630L.toInt()) + t.message }
          return RdCefQueryFailure(-1, t.message)
        }
        finally {
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) { decodeString(1064812680 + 22756, 1064812680 + 42029, 47864180382772L.toInt()) + response }
        return response
      }
    }
    log(browser, query) { decodeString(1019593530 - 32884, -1019593530 + 45573, 22652677080991L.toInt()) }
    return RdCefQueryFailure(-1, null)
  }

  @Suppress("SameParameterValue")
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    // messageProvider is only invoked past this check, so callers' string building costs nothing
    // when debug logging is off.
    if (!LOG.isDebugEnabled) return
    // Each line is prefixed with the browser identifier and the query id, so interleaved queries
    // can be told apart.
    LOG.debug(
      decodeString(129366090 + 45416, 129366090 + 40525, 51342168468722L.toInt()) + browser.identifier.toString() +
      decodeString(129366090 + 45417, 129366090 + 39710, 51342168468722L.toInt()) + query.queryId.toString() +
      decodeString(129366090 + 45414, 129497160 - 64484, 51342168468722L.toInt()) + messageProvider()
    )
  }
}
