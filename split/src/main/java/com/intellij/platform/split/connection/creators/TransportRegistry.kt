/*
 * Keeps a thread-safe list of transport creators and, on each start request, runs all of them at
 * once, returning the first session that answers a liveness ping within its timeout. Each creator
 * gets its own lifetime nested under a per-attempt lifetime, which is nested under the registry's.
 * A null, dead or losing result ends that creator's lifetime and bumps a shared count, and once
 * the count reaches the number of registered creators the shared future fails. Log and error texts
 * come from a fixed table that is unpacked once and decoded lazily, entry by entry.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.config.coroutines.ConnectionSettings
import com.intellij.platform.split.connection.config.settings.delays.ConnectionDelaySettings
import com.intellij.platform.split.connection.core.protocol.buffering.FrameCodec
import com.intellij.platform.split.connection.core.protocol.buffering.PingResponse
import com.intellij.platform.split.connection.core.transport.errors.TransportException
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

internal class TransportRegistry(private val lifetime: Lifetime) : CreatorRegistry {
  /**
   * Creators may be added from any thread while an attempt runs; readers below copy or iterate the
   * list rather than hold it.
   */
  private val creators = ContainerUtil.createConcurrentList<Creator>()

  /**
   * Reads the counter shared by every registry instance, so it counts attempts that got past the
   * empty-list check in all of them.
   */
  fun getAttemptCount(): Int {
    return attemptCounter.get()
  }

  override fun getCreators(): List<Creator> {
    return creators.toList()
  }

  override fun addCreator(creator: Creator) {
    creators.add(creator)
  }

  override fun addCreators(creators: List<Creator>) {
    for (creator in creators) {
      addCreator(creator)
    }
  }

  /**
   * Builds a fresh list in registration order, so callers can change it without touching the
   * registry.
   */
  override fun getCreators(transportType: TransportType): List<Creator> {
    val res = mutableListOf<Creator>()
    for (creator in creators) {
      if (creator.type == transportType) {
        res.add(creator)
      }
    }
    return res
  }

  override suspend fun startTransports(lifetime: Lifetime): Session {
    val seed = 31869598989668L
    val creatorCount = creators.size
    LOG.info(decode(-941606880 - 14447, 941606880 + 22778, seed.toInt()) + creatorCount)
    // An empty registry fails here, before the attempt counter is bumped.
    if (creators.isEmpty()) {
      throw TransportException(decode(-941606880 - 14446, 941606880 + 37868, seed.toInt()))
    }

    val creatorTerminatedCount = AtomicInteger(0)
    val finished = CompletableFuture<Session>()

    // The per-attempt lifetime hangs off the registry's own lifetime, not the caller's, so ending
    // the registry also ends every creator of every attempt.
    val nested = this.lifetime.createNested()
    // The number before increment names this attempt in all its log lines, for example 0 for the
    // first attempt.
    val attempt = attemptCounter.getAndIncrement()
    val prefix = decode(-941606880 - 14445, 941606880 + 43689, seed.toInt()) + attempt

    // When the caller's lifetime ends before a winner exists, every creator of this attempt is
    // ended; after a winner exists, the winner's lifetime survives the caller.
    lifetime.onTermination {
      LOG.debug { prefix + decode(738579450 - 64909, 738448380 + 63259, 122302750217387L.toInt()) }
      if (!finished.isDone) nested.terminate()
    }

    // Snapshot so creators added during the loop are not started; onCreatorTerminated still
    // compares against the live field's size.
    val creators = creators.toList()
    for (creator in creators) {
      val message = decode(-941606880 - 14436, -941606880 - 46567, seed.toInt()) + creator.type.stringId +
                    decode(-941606880 - 14435, -941606880 - 45407, seed.toInt()) + attempt
      LOG.debug { message + decode(-941606880 - 14434, -941606880 - 41631, seed.toInt()) + creator.name }
      // Creators run in the shared connection scope, not the caller's coroutine, so they keep
      // going after this method returns or throws, and only their lifetimes stop them.
      ConnectionSettings.getInstance().scope.launch(ConnectionSettings.dispatcher) {
        val creatorLifetime = nested.createNested()
        val session = creator.create(creatorLifetime)
        // Short-circuit order matters: the ping runs only for a non-null session, and complete
        // returns false when another creator already won. In that case a live session also goes to
        // onCreatorTerminated, so its lifetime is ended as a loser.
        if (session != null && isTransportAlive(message, session) && finished.complete(session)) {
          logTransport(message, session)
        }
        else {
          onCreatorTerminated(creatorTerminatedCount, this@TransportRegistry, finished, prefix, attempt, message,
                              creator, creatorLifetime)
        }
      }
    }

    val timeout = ConnectionDelaySettings.timeout().value
    LOG.info(prefix + decode(-941606880 - 14433, 941606880 + 23999, seed.toInt()) + timeout +
             decode(-941606880 - 14440, -941606880 - 30780, seed.toInt()))

    // If every creator fails first, await rethrows the TransportException set by
    // onCreatorTerminated instead of waiting out the timeout.
    val session = withTimeoutOrNull(timeout) {
      finished.await()
    } ?: run {
      // On timeout, ending the per-attempt lifetime cancels all creators still running before the
      // error is thrown.
      nested.terminate()
      throw IllegalStateException(decode(-941606880 - 14439, -941606880 - 32775, seed.toInt()) + timeout)
    }
    LOG.info(prefix + decode(-941606880 - 14438, -941606880 - 39767, seed.toInt()) + session.name)
    return session
  }

  internal fun logTransport(name: String, session: Session) {
    val seed = 116989033702200L
    LOG.info(name + decode(1580442060 + 49196, -1580442060 - 38392, seed.toInt()) + session.name)
    // The session's id is turned into a frame by FrameCodec and pushed into the session's own
    // sink, only for the winner.
    val frame = FrameCodec.decode(session.id)
    session.sink.accept(frame)
  }

  internal suspend fun isTransportAlive(name: String, session: Session): Boolean {
    val seed = 45724634553096L
    val timeout = ConnectionDelaySettings.aliveCheckTimeout().value
    LOG.info(name + decode(-412739430 - -303, -412739430 - 3405, seed.toInt()) + session.name +
             decode(-412739430 - -304, -412739430 - -10176, seed.toInt()) + timeout)
    // A timed-out ping yields null and counts as not alive; only a PingResponse can report alive,
    // and any other response is logged as a warning and rejected.
    return when (val response = withTimeoutOrNull(timeout) {
      session.isAlive()
    }) {
      null -> {
        LOG.debug { name + decode(-412739430 - -305, 412739430 - 14135, seed.toInt()) + timeout }
        false
      }
      is PingResponse -> response.isAlive()
      else -> {
        LOG.warn(name + decode(-412739430 - -306, -412739430 - -14872, seed.toInt()) + response)
        return false
      }
    }
  }

  /**
   * Instance entry point that forwards to the private companion function, passing the registry
   * explicitly.
   */
  internal fun onCreatorTerminated(count: AtomicInteger, instance: TransportRegistry, finished: CompletableFuture<out Session?>, prefix: String,
                                    attempt: Int, name: String, creator: Creator, lifetime: LifetimeDefinition) =
    Companion.onCreatorTerminated(count, instance, finished, prefix, attempt, name, creator, lifetime)

  companion object {
    private val packedStrings: Array<String?> = unpackStrings()
    // Holds decoded texts by the same slot as packedStrings; a null slot means not decoded yet.
    private val stringCache = arrayOfNulls<String>(27)
    // Lives in the companion, so attempt numbers keep rising across all registry instances.
    private val attemptCounter = AtomicInteger(0)

    private fun onCreatorTerminated(
      creatorTerminatedCount: AtomicInteger,
      instance: TransportRegistry,
      finished: CompletableFuture<out Session?>,
      prefix: String,
      attempt: Int,
      name: String,
      creator: Creator,
      lifetime: LifetimeDefinition
    ) {
      val seed = 49249581909261L
      if (LOG.isDebugEnabled) {
        LOG.debug(
          name + decode(808046550 + 30708, -808046550 - 44191, seed.toInt()) + creator.name)
      }
      // The count includes losers that produced a live session, so with three creators, one winner
      // and two failures it reaches three. The completeExceptionally below then has no effect
      // because the future is already done.
      val terminatedCount = creatorTerminatedCount.incrementAndGet()
      lifetime.terminate(true)
      // Compares against the live creators list, not the snapshot taken when the attempt started.
      if (terminatedCount == instance.creators.size) {
        finished.completeExceptionally(TransportException(
          prefix + decode(808046550 + 30703, -808046550 - 44944, seed.toInt()) + instance.creators.size +
          decode(808046550 + 30702, -808046550 - 45026, seed.toInt()) + attempt +
          decode(808046550 + 30705, 808046550 + 26755, seed.toInt())))
      }
    }

    // Splits the two packed blobs into length-prefixed chunks and unmasks each chunk.
    private fun unpackStrings(): Array<String?> {
      // The second blob continues at the index where the first stopped, filling the same 27 slots
      // that stringCache has.
      val strings = arrayOfNulls<String>(27)
      val count = unpackInto(strings, 0, "", '\u0015', 108)
      unpackInto(strings, count, "", '\u0015', 84)
      return strings
    }

    // Each chunk is a length char followed by that many chars, except the first chunk, whose
    // length comes from firstLength. The return value is the next free index, so a second call can
    // append to the same array.
    private fun unpackInto(target: Array<String?>, start: Int, packed: String, firstLength: Char, mask: Int): Int {
      var count = start
      var length = firstLength.code
      var pos = -1
      while (true) {
        // Moves past the length char; for the first chunk it turns -1 into 0.
        pos++
        val chars = packed.substring(pos, pos + length).toCharArray()
        var i = 0
        do {
          // Each char is xored with mask combined with a key cycling over seven values: i % 7 runs
          // from 0 to 6, and 6 takes the else branch of chunkKey.
          chars[i] = (chars[i].code xor (mask xor chunkKey(i % 7))).toChar()
          i++
        }
        while (i < chars.size)
        target[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) {
          return count
        }
        length = packed[pos].code
      }
    }

    private fun chunkKey(index: Int): Int = when (index) {
      0 -> 34; 1 -> 110; 2 -> 97; 3 -> 77; 4 -> 16; 5 -> 63
      else -> 69
    }

    // Lazily decodes and caches one entry of the packed string table.
    private fun decode(index: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of index xor seed xor a fixed constant. Every call's arguments
      // must land below 27, the size of both tables, or the array access throws.
      val slot = (index xor seed xor 0xffff82d0.toInt()) and 0xffff
      if (stringCache[slot] == null) {
        val chars = packedStrings[slot]!!.toCharArray()
        // The low byte of the stored first char picks a shift; shiftFor maps 0 to 254 explicitly
        // and 255 through its else branch, so every byte has a value.
        val shift = shiftFor(chars[0].code and 0xff)
        val mixed = key xor seed
        // Even positions start from the low byte of key xor seed, odd positions from its second
        // byte, each minus the shift and wrapped into 0..255. For a low byte of 10 and a shift of
        // 22, 10 - 22 = -12 becomes 244.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each char is decoded, its lane key is rotated right three bits within a byte
            // and xored with the decoded char, so each output depends on earlier output in the
            // same lane. A key of 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and stored once, so later calls for the same slot return the cached string
        // without decoding again.
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }

    private fun shiftFor(value: Int): Int = when (value) {
      0 -> 22; 1 -> 111; 2 -> 239; 3 -> 116; 4 -> 223; 5 -> 137; 6 -> 203; 7 -> 0
      8 -> 29; 9 -> 246; 10 -> 74; 11 -> 126; 12 -> 94; 13 -> 3; 14 -> 82; 15 -> 132
      16 -> 232; 17 -> 21; 18 -> 13; 19 -> 136; 20 -> 35; 21 -> 26; 22 -> 59; 23 -> 213
      24 -> 155; 25 -> 39; 26 -> 162; 27 -> 168; 28 -> 1; 29 -> 15; 30 -> 219; 31 -> 81
      32 -> 125; 33 -> 52; 34 -> 153; 35 -> 53; 36 -> 188; 37 -> 10; 38 -> 210; 39 -> 250
      40 -> 33; 41 -> 2; 42 -> 221; 43 -> 37; 44 -> 186; 45 -> 208; 46 -> 170; 47 -> 112
      48 -> 254; 49 -> 99; 50 -> 189; 51 -> 127; 52 -> 51; 53 -> 235; 54 -> 115; 55 -> 6
      56 -> 55; 57 -> 180; 58 -> 240; 59 -> 222; 60 -> 11; 61 -> 204; 62 -> 121; 63 -> 241
      64 -> 202; 65 -> 17; 66 -> 75; 67 -> 192; 68 -> 143; 69 -> 87; 70 -> 67; 71 -> 43
      72 -> 28; 73 -> 92; 74 -> 72; 75 -> 123; 76 -> 207; 77 -> 62; 78 -> 63; 79 -> 61
      80 -> 196; 81 -> 91; 82 -> 201; 83 -> 41; 84 -> 89; 85 -> 14; 86 -> 144; 87 -> 163
      88 -> 247; 89 -> 76; 90 -> 47; 91 -> 167; 92 -> 19; 93 -> 233; 94 -> 193; 95 -> 78
      96 -> 214; 97 -> 110; 98 -> 129; 99 -> 58; 100 -> 231; 101 -> 191; 102 -> 211; 103 -> 65
      104 -> 157; 105 -> 102; 106 -> 227; 107 -> 56; 108 -> 229; 109 -> 152; 110 -> 106; 111 -> 253
      112 -> 149; 113 -> 93; 114 -> 4; 115 -> 57; 116 -> 45; 117 -> 224; 118 -> 245; 119 -> 38
      120 -> 158; 121 -> 228; 122 -> 42; 123 -> 135; 124 -> 236; 125 -> 237; 126 -> 104; 127 -> 95
      128 -> 251; 129 -> 181; 130 -> 9; 131 -> 114; 132 -> 165; 133 -> 7; 134 -> 20; 135 -> 54
      136 -> 73; 137 -> 142; 138 -> 79; 139 -> 182; 140 -> 90; 141 -> 36; 142 -> 252; 143 -> 249
      144 -> 84; 145 -> 169; 146 -> 176; 147 -> 103; 148 -> 12; 149 -> 244; 150 -> 128; 151 -> 71
      152 -> 141; 153 -> 161; 154 -> 16; 155 -> 68; 156 -> 131; 157 -> 117; 158 -> 174; 159 -> 217
      160 -> 179; 161 -> 198; 162 -> 151; 163 -> 122; 164 -> 77; 165 -> 183; 166 -> 66; 167 -> 175
      168 -> 156; 169 -> 30; 170 -> 212; 171 -> 154; 172 -> 101; 173 -> 205; 174 -> 48; 175 -> 242
      176 -> 215; 177 -> 80; 178 -> 159; 179 -> 88; 180 -> 50; 181 -> 49; 182 -> 133; 183 -> 120
      184 -> 146; 185 -> 130; 186 -> 139; 187 -> 225; 188 -> 34; 189 -> 230; 190 -> 23; 191 -> 98
      192 -> 134; 193 -> 243; 194 -> 83; 195 -> 187; 196 -> 194; 197 -> 147; 198 -> 96; 199 -> 255
      200 -> 172; 201 -> 46; 202 -> 32; 203 -> 164; 204 -> 178; 205 -> 113; 206 -> 195; 207 -> 70
      208 -> 85; 209 -> 220; 210 -> 185; 211 -> 8; 212 -> 150; 213 -> 216; 214 -> 5; 215 -> 206
      216 -> 69; 217 -> 108; 218 -> 40; 219 -> 209; 220 -> 118; 221 -> 64; 222 -> 105; 223 -> 24
      224 -> 18; 225 -> 197; 226 -> 160; 227 -> 109; 228 -> 124; 229 -> 60; 230 -> 177; 231 -> 44
      232 -> 238; 233 -> 171; 234 -> 184; 235 -> 145; 236 -> 173; 237 -> 25; 238 -> 86; 239 -> 140
      240 -> 218; 241 -> 199; 242 -> 166; 243 -> 27; 244 -> 138; 245 -> 248; 246 -> 234; 247 -> 100
      248 -> 226; 249 -> 31; 250 -> 190; 251 -> 97; 252 -> 107; 253 -> 119; 254 -> 148
      else -> 200
    }
  }
}
