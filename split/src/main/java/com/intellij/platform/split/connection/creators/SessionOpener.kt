/*
 * Runs one creator's attempt to open a session inside a child lifetime and reports the outcome
 * into a result future that is passed in. open() asks the creator for a session and stamps it with
 * this opener's index. If the transport is still alive, it tries to complete resultFuture with the
 * session. Every failure goes back to the registry through onCreatorTerminated: no session, a dead
 * transport, a future that was already completed, or a thrown error. That call also carries the
 * terminatedCount counter, the future and the index. Log texts come from a companion string table,
 * which decrypt() decodes on first use and caches.
 */
package com.intellij.platform.split.connection.creators

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

internal class SessionOpener(
  private val nestedLifetime: LifetimeDefinition,
  private val creator: Creator,
  private val transportName: String,
  private val index: Int,
  private val registry: TransportRegistry,
  private val resultFuture: CompletableFuture<Session?>,
  private val terminatedCount: AtomicInteger,
  private val connectionId: String,
) {

  /**
   * Cancellation is the only throwable that leaves this method, and only after the registry has
   * been told. Other throwables are logged at debug level and swallowed.
   */
  suspend fun open() {
    // Keeps only the low 32 bits of the long literal. The same key goes to every decrypt() call
    // and, together with each call's first argument, selects the table slot.
    val key = 136838592525517L.toInt()
    Logging.logger().run {
      if (isDebugEnabled) debug(transportName + decrypt(-934473027, -934451531, key), null)
    }
    // This is a child of nestedLifetime, so terminating the parent also ends it. It is handed both
    // to the creator and to onCreatorTerminated.
    val creatorLifetime = nestedLifetime.createNested()
    // the path without a session logs its own closing message instead of the common one
    var sessionMissing = false
    try {
      Logging.logger().run {
        if (isDebugEnabled) debug(transportName + decrypt(-934473028, -934462233, key) + creator.name, null)
      }

      val session = creator.create(creatorLifetime)
      Logging.logger().info(transportName + decrypt(-934473025, -934475211, key) + session?.name)
      if (session == null) {
        Logging.logger().run {
          if (isDebugEnabled) debug(transportName + decrypt(-934473026, -934460770, key), null)
        }
        // The null case reports termination but does not return, so the flag below makes the
        // finally block skip its message and the block after try log a different one.
        registry.onCreatorTerminated(terminatedCount, registry, resultFuture, connectionId, index, transportName, creator, creatorLifetime)
        sessionMissing = true
      }
      else {
        // The index is stamped before logTransport and the alive check, so the registry sees the
        // session with its slot already set.
        session.index = index
        registry.logTransport(transportName, session)
        val completed: Boolean
        // Checking liveness first means a session whose transport has already gone is never
        // published through the future.
        if (registry.isTransportAlive(transportName, session)) {
          Logging.logger().info(transportName + decrypt(-934473035, -934450496, key) + session.name + decrypt(-934473036, 934449221, key))
          // CompletableFuture.complete returns false when the future is already done, for example
          // completed by another caller or cancelled.
          completed = resultFuture.complete(session)
        }
        else {
          Logging.logger().info(transportName + decrypt(-934473032, -934476206, key) + session.name + decrypt(-934473029, -934447531, key))
          registry.onCreatorTerminated(terminatedCount, registry, resultFuture, connectionId, index, transportName, creator, creatorLifetime)
          // Returning from inside try still runs finally, and sessionMissing is false here, so the
          // common closing message is logged.
          return
        }

        Logging.logger().run {
          if (isDebugEnabled) debug(transportName + decrypt(-934473033, 934471946, key) + session.name + decrypt(-934473034, 934456926, key) + completed, null)
        }

        if (!completed) {
          Logging.logger().warn(transportName + decrypt(-934473039, 934459922, key) + session.name + decrypt(-934473040, 934460698, key))
          // The future did not accept this session, so nothing downstream owns it and its lifetime
          // is ended here.
          session.lifetime.terminate()
          registry.onCreatorTerminated(terminatedCount, registry, resultFuture, connectionId, index, transportName, creator, creatorLifetime)
          return
        }
        Logging.logger().info(transportName + decrypt(-934473037, -934463697, key) + session.name)
      }
    }
    catch (ex: Throwable) {
      Logging.logger().debug(transportName + decrypt(-934473038, -934475803, key) + creator.name + decrypt(-934473043, 934447115, key) + ex.message, ex)
      registry.onCreatorTerminated(terminatedCount, registry, resultFuture, connectionId, index, transportName, creator, creatorLifetime)
      // The cancellation is rethrown so coroutine cancellation keeps propagating; the registry has
      // already been notified just above.
      if (ex is CancellationException) throw ex
    }
    finally {
      // Finally runs on normal exit, on the early returns and on a rethrown cancellation.
      if (!sessionMissing) {
        Logging.logger().run {
          if (isDebugEnabled) debug(transportName + decrypt(-934473030, 934457111, key), null)
        }
      }
    }
    // This is reached only after the try completes without the exception being rethrown.
    if (sessionMissing) {
      Logging.logger().run {
        if (isDebugEnabled) debug(transportName + decrypt(-934473031, -934447875, key), null)
      }
    }
  }

  private companion object {
    // obfuscated string table, entries are decoded lazily by decrypt()
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * The table is built in two passes over a data string, with a different seed and first chunk
     * length in each pass. A chunk starts after a one-character length prefix; the first chunk of
     * each pass uses the fixed chunk value instead. Every character is XORed with seed XOR a mask
     * that repeats every seven positions.
     */
    init {
      val table = arrayOfNulls<String>(18)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunk = 21
      var pos = -1
      var seed = 91
      var lastPart = false
      while (true) {
        pos++
        val chars = data.substring(pos, pos + chunk).toCharArray()
        var j = 0
        do {
          val mask = when (j % 7) {
            0 -> 125
            1 -> 119
            2 -> 99
            3 -> 75
            4 -> 34
            5 -> 17
            else -> 108
          }
          chars[j] = (chars[j].code xor (seed xor mask)).toChar()
          j++
        }
        while (j < chars.size)
        // The entries fill the 18 slots in order, so the chunk count across both passes must not
        // exceed the array size.
        table[count++] = String(chars).intern()
        pos += chunk
        if (pos < dataLength) {
          // After pos += chunk, pos points at the next length character, and the pos++ at the top
          // of the loop steps over it.
          chunk = data[pos].code
          continue
        }
        if (lastPart) break
        data = ""
        dataLength = data.length
        chunk = 25
        pos = -1
        seed = 67
        lastPart = true
      }
      encryptedStrings = table
      decryptedStrings = arrayOfNulls(18)
    }

    /**
     * Decodes a table entry at most once and caches the result. The slot is index XOR key XOR a
     * constant, cut to 16 bits, and it must fall inside the 18-entry table.
     */
    private fun decrypt(index: Int, salt: Int, key: Int): String {
      val slot = (index xor key xor 0xffffe670.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the entry's first character picks a shift value from this fixed mapping;
        // 255 falls to the else branch.
        val shift = when (chars[0].code and 0xff) {
          0 -> 55; 1 -> 17; 2 -> 117; 3 -> 23; 4 -> 188; 5 -> 6; 6 -> 157; 7 -> 207
          8 -> 16; 9 -> 176; 10 -> 41; 11 -> 32; 12 -> 74; 13 -> 121; 14 -> 93; 15 -> 7
          16 -> 132; 17 -> 18; 18 -> 27; 19 -> 189; 20 -> 131; 21 -> 141; 22 -> 148; 23 -> 62
          24 -> 64; 25 -> 48; 26 -> 237; 27 -> 61; 28 -> 164; 29 -> 143; 30 -> 66; 31 -> 155
          32 -> 35; 33 -> 102; 34 -> 154; 35 -> 94; 36 -> 10; 37 -> 0; 38 -> 236; 39 -> 185
          40 -> 244; 41 -> 198; 42 -> 122; 43 -> 105; 44 -> 126; 45 -> 51; 46 -> 225; 47 -> 216
          48 -> 65; 49 -> 85; 50 -> 34; 51 -> 229; 52 -> 97; 53 -> 73; 54 -> 138; 55 -> 111
          56 -> 171; 57 -> 145; 58 -> 96; 59 -> 21; 60 -> 191; 61 -> 123; 62 -> 193; 63 -> 1
          64 -> 87; 65 -> 186; 66 -> 140; 67 -> 152; 68 -> 71; 69 -> 90; 70 -> 199; 71 -> 120
          72 -> 194; 73 -> 68; 74 -> 159; 75 -> 52; 76 -> 45; 77 -> 221; 78 -> 134; 79 -> 116
          80 -> 95; 81 -> 113; 82 -> 59; 83 -> 12; 84 -> 205; 85 -> 242; 86 -> 92; 87 -> 47
          88 -> 88; 89 -> 44; 90 -> 220; 91 -> 153; 92 -> 125; 93 -> 79; 94 -> 243; 95 -> 86
          96 -> 211; 97 -> 179; 98 -> 37; 99 -> 144; 100 -> 224; 101 -> 67; 102 -> 163; 103 -> 218
          104 -> 98; 105 -> 110; 106 -> 119; 107 -> 114; 108 -> 183; 109 -> 84; 110 -> 248; 111 -> 112
          112 -> 149; 113 -> 147; 114 -> 72; 115 -> 14; 116 -> 182; 117 -> 202; 118 -> 246; 119 -> 99
          120 -> 226; 121 -> 212; 122 -> 181; 123 -> 107; 124 -> 29; 125 -> 146; 126 -> 100; 127 -> 158
          128 -> 42; 129 -> 24; 130 -> 166; 131 -> 238; 132 -> 53; 133 -> 239; 134 -> 250; 135 -> 129
          136 -> 11; 137 -> 38; 138 -> 106; 139 -> 213; 140 -> 54; 141 -> 39; 142 -> 249; 143 -> 108
          144 -> 50; 145 -> 28; 146 -> 76; 147 -> 223; 148 -> 142; 149 -> 19; 150 -> 201; 151 -> 235
          152 -> 15; 153 -> 208; 154 -> 78; 155 -> 139; 156 -> 160; 157 -> 190; 158 -> 222; 159 -> 253
          160 -> 57; 161 -> 70; 162 -> 180; 163 -> 175; 164 -> 151; 165 -> 128; 166 -> 124; 167 -> 204
          168 -> 219; 169 -> 103; 170 -> 214; 171 -> 25; 172 -> 228; 173 -> 161; 174 -> 156; 175 -> 227
          176 -> 135; 177 -> 115; 178 -> 127; 179 -> 200; 180 -> 210; 181 -> 89; 182 -> 83; 183 -> 245
          184 -> 150; 185 -> 33; 186 -> 20; 187 -> 101; 188 -> 215; 189 -> 162; 190 -> 49; 191 -> 203
          192 -> 255; 193 -> 13; 194 -> 31; 195 -> 91; 196 -> 3; 197 -> 170; 198 -> 241; 199 -> 2
          200 -> 40; 201 -> 69; 202 -> 240; 203 -> 63; 204 -> 130; 205 -> 77; 206 -> 60; 207 -> 5
          208 -> 196; 209 -> 206; 210 -> 137; 211 -> 81; 212 -> 30; 213 -> 165; 214 -> 22; 215 -> 8
          216 -> 58; 217 -> 234; 218 -> 136; 219 -> 169; 220 -> 46; 221 -> 168; 222 -> 172; 223 -> 178
          224 -> 247; 225 -> 75; 226 -> 104; 227 -> 252; 228 -> 43; 229 -> 231; 230 -> 167; 231 -> 197
          232 -> 82; 233 -> 26; 234 -> 184; 235 -> 109; 236 -> 187; 237 -> 251; 238 -> 118; 239 -> 173
          240 -> 209; 241 -> 217; 242 -> 174; 243 -> 233; 244 -> 9; 245 -> 56; 246 -> 80; 247 -> 177
          248 -> 254; 249 -> 230; 250 -> 133; 251 -> 36; 252 -> 192; 253 -> 195; 254 -> 232
          else -> 4
        }
        val mixed = salt xor key
        // Even positions use the low byte of salt XOR key, and odd positions use the second byte.
        // The shift is subtracted modulo 256. For example, a low byte of 5 with shift 10 gives -5,
        // which wraps to 251.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) evenMask += 256
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) oddMask += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            // The 8-bit mask is rotated right by 3 and then XORed with the character just decoded,
            // so each key byte depends on the earlier output at the same parity. For example, a
            // mask of 0x01 rotates to 0x20 before the XOR.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning and caching mean that later calls for the same slot return the same instance
        // without decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
