/*
 * Runs one connection handshake: waits for the guard's connection state and stops if it is not
 * accepted. Otherwise it drains the session endpoint's pending data, has the guard prepare, send
 * that data, wait until ready and apply its role, then marks the state connected, starts the
 * transport handshake and publishes the session into the guard's slot. Failures are sorted by
 * exception type into a declined state, a guard failure, a guard close or a rethrown cancellation,
 * after the transport is told where possible. Log text comes from HandshakeStrings, which decodes
 * table entries on demand.
 */
package com.intellij.platform.split.connection.handshake2

import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.platform.split.connection.handshake.ConnectedState
import com.intellij.platform.split.connection.handshake.DeclinedState
import com.intellij.platform.split.connection.handshake.HandshakeException
import com.intellij.platform.split.connection.handshake.HandshakeResult
import com.intellij.platform.split.connection.handshake.CancelledState
import com.intellij.platform.split.connection.handshake.protocol.frames.ResultFrame
import com.intellij.platform.split.connection.creators.Session
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException

internal class ConnectionHandshake(
  private val guard: StateGuard,
  private val session: Session,
) {
  /**
   * Every exit, including the early return and a rethrow, passes through the finally block, which
   * logs the guard's connected value.
   */
  suspend fun run() {
    // Only the low 32 bits are used, through toInt, as the key for every lookup in this method.
    val stringKey = 3541394731039L
    try {
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19954).toChar().code, -1953205140 + -(-1056).toChar().code, stringKey.toInt()))
      val state = guard.awaitConnectionState()
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19953).toChar().code, -1953205140 + -(-347).toChar().code, stringKey.toInt()) + state)
      val accepted = guard.isAccepted(state)
      if (!accepted) {
        LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19952).toChar().code, 1953336210 - (-8478).toChar().code, stringKey.toInt()) + state)
        return
      }
      LOG.debug { guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19958).toChar().code, 1953336210 - (-5645).toChar().code, stringKey.toInt()) }
      // Pending data is taken from the endpoint before the guard is prepared, and the same list is
      // handed to sendPending afterwards.
      val pending = session.endpoint.drainPending()
      LOG.debug { guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19957).toChar().code, -1953336210 - -(-7045).toChar().code, stringKey.toInt()) }
      LOG.debug { guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19956).toChar().code, -1953336210 - -(-14288).toChar().code, stringKey.toInt()) }
      guard.prepare(guard.isPrimary)
      guard.sendPending(guard.isPrimary, pending)
      guard.awaitReady()
      guard.applyRole(guard.isPrimary)
      // The state becomes ConnectedState before the transport starts its handshake on the session.
      guard.state.tryUpdate(ConnectedState)
      guard.requireTransport().startHandshake(session)
      // Publish the session unless the guard was closed meanwhile; then the session is disposed instead.
      while (true) {
        val current = guard.sessionSlot.get()
        if (current == ClosedSessionSlot) {
          session.endpoint.dispose()
          break
        }
        // compareAndExchange returns the value it saw, so equality with current means the swap
        // happened; otherwise another writer changed the slot and the loop rereads it.
        if (guard.sessionSlot.compareAndExchange(current, ActiveSessionSlot(session)) == current) {
          break
        }
      }
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19955).toChar().code, 1953336210 - (-14516).toChar().code, stringKey.toInt()))
    }
    catch (e: HandshakeException) {
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19961).toChar().code, 1953336210 - (-20413).toChar().code, stringKey.toInt()) + e.result +
               HandshakeStrings.decrypt(-1953336210 - -(-19960).toChar().code, 1953205140 + (-2877).toChar().code, stringKey.toInt()) + e.message)
      // An ACCEPTED result is not expected inside this exception. The IllegalStateException thrown
      // from this catch block is not caught by the sibling catches below, so it leaves run after
      // finally.
      if (e.result == HandshakeResult.ACCEPTED) {
        throw IllegalStateException(HandshakeStrings.decrypt(-1953336210 - -(-19959).toChar().code, -1953336210 - -(-9058).toChar().code, stringKey.toInt()))
      }
      try {
        // PASSWORD_REQUIRED is reported to the transport as CancelledState; every other result is
        // sent as a ResultFrame with an empty payload.
        guard.requireTransport().handleFrame(
          if (e.result == HandshakeResult.PASSWORD_REQUIRED) CancelledState() else ResultFrame(e.result, ByteArray(0))
        )
      }
      catch (closed: ClosedChannelException) {
        LOG.warn(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19966).toChar().code, -1953336210 - -(-3145).toChar().code, stringKey.toInt()) + closed.message, closed)
      }
      // Only DECLINED and GUEST_LIMIT_REACHED become declined states with a reason; any other
      // result marks the guard as failed.
      when (e.result) {
        HandshakeResult.DECLINED -> guard.state.tryUpdate(DeclinedState(ConnectionDeclineReason.UserDeclined))
        HandshakeResult.GUEST_LIMIT_REACHED -> guard.state.tryUpdate(DeclinedState(ConnectionDeclineReason.GuestLimitReached))
        else -> guard.fail(e)
      }
    }
    catch (e: CancellationException) {
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19965).toChar().code, 1953336210 - (-20465).toChar().code, stringKey.toInt()) + e.message)
      try {
        // The peer is told about the cancellation if the channel is still open; a closed channel
        // is ignored so that the original cancellation is still rethrown.
        guard.requireTransport().handleFrame(CancelledState())
      }
      catch (ignored: ClosedChannelException) {
      }
      throw e
    }
    catch (e: ClosedChannelException) {
      // This catch comes before the Throwable catch, so a closed channel closes the guard instead
      // of failing it.
      LOG.warn(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19964).toChar().code, 1953336210 - (-3452).toChar().code, stringKey.toInt()) + e.message, e)
      guard.close()
    }
    catch (e: Throwable) {
      LOG.warn(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19963).toChar().code, -1953336210 - -(-22581).toChar().code, stringKey.toInt()) + e.message, e)
      guard.fail(e)
    }
    finally {
      LOG.info(guard.name + HandshakeStrings.decrypt(-1953336210 - -(-19962).toChar().code, -1953336210 - -(-27901).toChar().code, stringKey.toInt()) + guard.connected.value)
    }
  }
}

// Encoded message table; entries are decoded lazily on first use.
private object HandshakeStrings {
  private val chunkMasks = intArrayOf(26, 115, 3, 1, 10, 115, 86)

  private val seeds = intArrayOf(
    169, 210, 55, 233, 71, 223, 194, 145, 252, 168,
    37, 200, 101, 241, 129, 192, 53, 179, 27, 91,
    156, 195, 217, 147, 201, 158, 172, 203, 84, 80,
    69, 211, 225, 196, 170, 82, 198, 63, 228, 38,
    181, 56, 31, 30, 29, 42, 25, 141, 9, 97,
    253, 240, 157, 174, 153, 243, 10, 79, 237, 7,
    224, 202, 57, 229, 36, 34, 95, 90, 116, 54,
    190, 93, 103, 18, 193, 106, 149, 76, 154, 246,
    22, 140, 51, 35, 98, 187, 137, 75, 144, 87,
    3, 162, 70, 1, 245, 131, 209, 17, 24, 152,
    248, 60, 52, 78, 133, 185, 96, 77, 175, 207,
    250, 130, 214, 121, 213, 72, 218, 146, 161, 124,
    164, 85, 68, 108, 21, 138, 11, 204, 59, 134,
    247, 212, 46, 86, 74, 73, 66, 219, 61, 232,
    220, 148, 126, 4, 227, 136, 33, 64, 123, 89,
    184, 100, 117, 231, 189, 105, 242, 32, 178, 163,
    127, 111, 206, 115, 255, 205, 251, 235, 238, 20,
    114, 14, 180, 65, 6, 244, 151, 165, 249, 208,
    128, 132, 171, 254, 49, 102, 160, 221, 139, 81,
    58, 182, 88, 173, 177, 67, 26, 16, 215, 122,
    19, 234, 150, 112, 159, 222, 135, 44, 110, 230,
    125, 199, 43, 5, 167, 118, 155, 239, 83, 92,
    45, 40, 109, 236, 188, 143, 104, 39, 13, 216,
    2, 47, 176, 113, 119, 142, 226, 28, 15, 50,
    99, 23, 197, 166, 12, 0, 94, 41, 191, 8,
    48, 62, 120, 186, 107, 183,
  )

  /**
   * Holds the encoded entries; lookups index it with decrypt's computed index, so that index must
   * fall within the 17 slots.
   */
  private val encrypted: Array<String?>
  private val cache: Array<String?>

  /**
   * The data is split into chunks. Each chunk's characters are XORed with key xor chunkMasks[j %
   * 7], and every chunk after the first takes its length from the character just before it. A
   * second pass with another key and length runs once, guarded by lastBlock.
   */
  init {
    val decoded = arrayOfNulls<String>(17)
    var count = 0
    var data = ""
    var dataLength = data.length
    var chunkLength = 27
    var offset = -1
    var key = 85
    var lastBlock = false
    while (true) {
      // offset starts at -1, so the first increment reads from 0; after a chunk, offset points at
      // the next length character, and this increment steps past it.
      offset++
      val chars = data.substring(offset, offset + chunkLength).toCharArray()
      var j = 0
      do {
        chars[j] = (chars[j].code xor (key xor chunkMasks[j % 7])).toChar()
        j++
      }
      while (j < chars.size)
      decoded[count++] = String(chars).intern()
      offset += chunkLength
      if (offset < dataLength) {
        chunkLength = data[offset].code
        continue
      }
      if (lastBlock) {
        break
      }
      data = ""
      dataLength = data.length
      chunkLength = 39
      offset = -1
      key = 83
      lastBlock = true
    }
    encrypted = decoded
    cache = arrayOfNulls(17)
  }

  fun decrypt(id: Int, salt: Int, key: Int): String {
    // The id is mixed with the key and a fixed constant, then masked to 16 bits, to select the
    // table slot.
    val index = (id xor key xor 0x1663) and 0xffff
    // Each entry is decoded once, and later calls return the cached, interned string.
    if (cache[index] == null) {
      val chars = encrypted[index]!!.toCharArray()
      // The first encoded character picks a seed from the 256-entry table through its low byte.
      val seed = seeds[chars[0].code and 0xff]
      val mixed = salt xor key
      // The low byte of salt xor key, minus the seed, keys the even positions; a negative result
      // wraps back into 0..255, so a byte of 10 with a seed of 200 gives -190 + 256 = 66.
      var evenKey = (mixed and 0xff) - seed
      if (evenKey < 0) {
        evenKey += 256
      }
      // The second byte of the same mix keys the odd positions, wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - seed
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each use, the key is rotated right by 3 within 8 bits and XORed with the decoded
          // character, so 9 rotates to 33 before that XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      cache[index] = String(chars).intern()
    }
    return cache[index]!!
  }
}
