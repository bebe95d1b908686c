/*
 * Runs a connection's forwarding loop: frames come from readFrame and go out through sendFrame
 * until the coroutine scope stops, the channel closes or a read returns null. Most ways out of the
 * loop are logged, and some unexpected failures are passed on through sendError. After the loop,
 * the channel, the frame channel and the error channel are closed in that order, each in its own
 * try so one failure cannot skip the rest. Log texts come from the companion, whose init fills a
 * table that decrypt decodes lazily by slot.
 */
package com.intellij.platform.split.connection.buffering

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import tlschannel.NeedsReadException
import java.io.IOException
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException

// Forwards frames read from the connection's channel until the scope or the channel goes away, then closes everything.
internal class ReconnectLoop(private val connection: ByteChannelConnection) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val log = ByteChannelConnection.log
    log.info("${connection.name}${decrypt(809945553, 809943139, KEY.toInt())}")

    try {
      // Both conditions are checked again before every read, so a cancelled scope or a closed
      // channel stops the loop at the next pass.
      while (scope.isActive && connection.channel.isOpen) {
        val frame = connection.readFrame()
        // A null frame ends the loop normally, with no error sent.
        if (frame == null) {
          log.info("${connection.name}${decrypt(809945552, 809931398, KEY.toInt())}")
          break
        }
        connection.sendFrame(frame)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is caught and not rethrown, so the cleanup below still runs.
      log.info("${connection.name}${decrypt(809945555, -809932186, KEY.toInt())}")
    }
    catch (e: ClosedByInterruptException) {
      // ClosedByInterruptException is a subclass of ClosedChannelException, so it must be caught
      // first to get its own log line.
      log.info("${connection.name}${decrypt(809945554, -809955301, KEY.toInt())}")
    }
    catch (e: InterruptedException) {
      log.info("${connection.name}${decrypt(809945557, -809927653, KEY.toInt())}")
    }
    catch (e: ClosedChannelException) {
      log.info("${connection.name}${decrypt(809945556, 809955588, KEY.toInt())}")
    }
    catch (e: NeedsReadException) {
      // NeedsReadException comes from the TLS channel library when the TLS layer needs more input
      // before it can go on.
      log.info("${connection.name}${decrypt(809945559, 809950782, KEY.toInt())}")
    }
    catch (e: Throwable) {
      log.info("${connection.name}${decrypt(809945558, -809930324, KEY.toInt())}${e.message}")
      // Errors without a message, or with the matching message, end the loop silently
      if (e.message?.contains(decrypt(809945561, -809955875, KEY.toInt())) == false) {
        // IOExceptions are logged only at info level; any other throwable is also logged as an
        // error with its stack trace.
        if (e !is IOException) {
          log.error("${connection.name}${decrypt(809945560, 809950113, KEY.toInt())}${e.message}", e)
        }
        log.info("${connection.name}${decrypt(809945563, 809948262, KEY.toInt())}${e.message}")
        // Only failures that carry a message without the matching text reach sendError.
        connection.sendError(e)
      }
    }

    try {
      log.info("${connection.name}${decrypt(809945562, -809941539, KEY.toInt())}${connection.channel.hashCode()}" +
               "${decrypt(809945565, -809945419, KEY.toInt())}${connection.channel.isOpen}")
      // Any failure while closing is swallowed so the two closes below still run.
      connection.channel.close()
    }
    catch (e: Throwable) { }
    try {
      log.info("${connection.name}${decrypt(809945564, 809947679, KEY.toInt())}")
      connection.frameChannel.channel.close()
    }
    catch (e: Throwable) { }
    try {
      log.info("${connection.name}${decrypt(809945567, -809945565, KEY.toInt())}")
      connection.errorChannel.channel.close()
    }
    catch (e: Throwable) { }
  }

  private companion object {
    /**
     * Only the low 32 bits reach decrypt, through toInt().
     */
    private const val KEY = 77136802685260L

    /**
     * Cycled by character position in unpack, so character 7 reuses the first value.
     */
    private val MASK = intArrayOf(110, 48, 113, 81, 92, 9, 35)

    /**
     * Holds 256 entries, so the low byte of any character is a valid index.
     */
    private val SHIFTS = intArrayOf(
      242, 24, 71, 184, 125, 14, 145, 46, 41, 96,
      163, 138, 102, 42, 178, 130, 229, 217, 243, 56,
      73, 49, 197, 214, 221, 158, 36, 29, 72, 108,
      68, 18, 94, 35, 244, 12, 201, 222, 166, 156,
      246, 193, 181, 11, 2, 159, 175, 151, 63, 205,
      53, 216, 27, 195, 25, 245, 116, 228, 204, 124,
      171, 255, 191, 62, 37, 188, 121, 182, 40, 113,
      173, 52, 58, 146, 131, 176, 160, 169, 4, 194,
      209, 10, 78, 206, 226, 254, 227, 179, 38, 234,
      161, 200, 54, 252, 82, 9, 97, 251, 220, 187,
      152, 225, 236, 107, 60, 118, 250, 98, 212, 5,
      59, 99, 139, 129, 126, 154, 28, 39, 19, 86,
      132, 57, 51, 47, 1, 66, 224, 143, 45, 106,
      210, 215, 89, 81, 155, 147, 233, 249, 238, 157,
      50, 0, 6, 85, 61, 135, 77, 120, 207, 144,
      199, 180, 91, 223, 142, 92, 127, 149, 84, 174,
      30, 172, 87, 141, 104, 231, 20, 192, 44, 13,
      79, 16, 119, 93, 218, 3, 15, 153, 167, 80,
      230, 75, 21, 105, 196, 134, 128, 43, 76, 17,
      247, 122, 114, 213, 31, 140, 253, 239, 34, 248,
      103, 208, 162, 150, 177, 26, 101, 183, 232, 164,
      165, 70, 8, 64, 198, 110, 203, 190, 69, 112,
      170, 90, 115, 133, 186, 32, 117, 88, 22, 185,
      123, 74, 33, 65, 109, 48, 23, 235, 202, 95,
      7, 137, 219, 83, 67, 241, 211, 237, 148, 111,
      240, 189, 136, 55, 168, 100
    )

    /**
     * Both arrays are indexed by the same slot: encrypted is filled in init and decrypted on first
     * use.
     */
    private val encrypted = arrayOfNulls<String>(16)
    private val decrypted = arrayOfNulls<String>(16)

    init {
      // The second call starts at the count the first returns, so its entries follow the first
      // call's entries in the table.
      val count = unpack("", '+'.code, 92, 0)
      unpack("", '3'.code, 85, count)
    }

    // Splits a packed string into length-prefixed entries and unmasks each of them
    private fun unpack(packed: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = packed.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with the call's key combined with the MASK value for its
          // position.
          chars[j] = (chars[j].code xor (key xor MASK[j % 7])).toChar()
        }
        encrypted[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) return count
        // After each entry, the next character gives the length of the entry that follows it.
        length = packed[pos].code
        pos++
      }
    }

    // Decodes one of the unpacked strings on first use and caches the result
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // The slot must fall in 0..15, the size of both arrays, and its entry must already be
      // filled.
      val slot = (id xor key xor 0xffffe89d.toInt()) and 0xffff
      decrypted[slot]?.let { return it }
      val chars = encrypted[slot]!!.toCharArray()
      val shift = SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      // Wraps the key back into 0..255; for example, a low byte of 10 with a shift of 30 gives -20
      // + 256 = 236.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3 (1 becomes 32) and mixes in the decoded character, so
          // each even position depends on the ones before it.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Caching means each slot is decoded only once, so later calls return the same interned
      // string.
      decrypted[slot] = result
      return result
    }
  }
}
