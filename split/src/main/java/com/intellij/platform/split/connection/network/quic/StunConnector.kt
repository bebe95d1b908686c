/*
 * Finds the public address that STUN servers see for a local datagram socket. For each server,
 * getStunnedAddress starts maintainStunServerConnection. That method starts a daemon thread which
 * resends one encoded binding request on a fixed delay. It also registers a packet handler that
 * turns each reply's mapped address into a completion of a future. The first server to answer
 * decides the result, and terminating the nested lifetime stops every sender thread. Log texts
 * come from an encoded string table through decrypt, which caches each decoded entry by slot.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.time.withTimeout
import org.ice4j.StunException
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.MappedAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.stack.StunStack

/**
 * Determines the external address of a socket with the help of STUN servers.
 */
object StunConnector {

  /**
   * Filled once when the object initializes; decrypt reads entries from it by slot.
   */
  private val encryptedStrings: Array<String?> = decodeStringTable()

  /**
   * Holds one decoded string per slot of encryptedStrings, so each entry is decoded at most once.
   */
  private val decryptedStrings = arrayOfNulls<String>(38)

  private val logger: Logger = Logger.getInstance(javaClass)

  /**
   * Shared by every request encoding in this object.
   */
  private val stunStack = StunStack()

  /**
   * Returns a future that completes with the first mapped address received from the server. It may
   * never complete if no reply arrives, or if the lifetime ends before the packet handler is
   * registered. It completes exceptionally only when the sender thread fails outside the send
   * call.
   */
  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper, stunTurnUrl: StunTurnUrl, pingDelay: Duration = Duration.ofSeconds(1),
  ): CompletableFuture<InetSocketAddress> {
    val stringKey = 63399360167194L
    val stunnedAddressFuture = CompletableFuture<InetSocketAddress>()
    // Also used as the prefix of this thread's own log lines.
    val stunServerThreadName = decrypt(-1347887747, 1347910962, stringKey.toInt()) + socket.localAddress

    val stunServerToSocketThread = thread(
      block = {
        val threadStringKey = 33366912837668L
        try {
          logger.info(decrypt(688064588, 688083272, threadStringKey.toInt()) + stunTurnUrl)
          // Host resolution runs on the new thread, so a lookup failure lands in the Throwable
          // branch and fails the future.
          val serverAddress: InetSocketAddress = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)
          if (lifetime.isNotAlive) {
            logger.debug(stunServerThreadName + decrypt(688064587, 688066930, threadStringKey.toInt()))
            return@thread
          }

          // The handler runs for every reply, but only the first complete call changes the future;
          // later addresses are ignored.
          addStunPacketsHandler(lifetime, socket, stunTurnUrl) { stunnedAddressFuture.complete(it) }

          // The binding request carries a CHANGE-REQUEST attribute and is encoded once, so every
          // ping sends the same bytes.
          val stunBindingRequest = TurnRequestCreator.create(decrypt(688064586, 688077005, threadStringKey.toInt())) {
            val message = MessageFactory.createBindingRequest()
            message.putAttribute(AttributeFactory.createChangeRequestAttribute())
            message
          }.encode(stunStack)

          // Thread.interrupted clears the interrupt flag, so an interrupt that arrives between
          // sleeps ends the loop without an InterruptedException.
          while (lifetime.isAlive && !Thread.interrupted()) {
            if (logger.isTraceEnabled) {
              logger.trace(decrypt(688064585, -688092680, threadStringKey.toInt()) + stunTurnUrl.protocol.name +
                           decrypt(688064584, 688088870, threadStringKey.toInt()) + socket.localAddress +
                           decrypt(688064599, 688089409, threadStringKey.toInt()) + serverAddress)
            }
            // A failed send is only logged, and the loop keeps pinging on the next delay.
            try {
              socket.send(
                stunBindingRequest,
                serverAddress
              )
            }
            catch (e: Throwable) {
              logger.debug(decrypt(688064598, 688080327, threadStringKey.toInt()) + stunTurnUrl.protocol.name +
                           decrypt(688064597, -688077205, threadStringKey.toInt()) + socket.localAddress +
                           decrypt(688064596, 688062468, threadStringKey.toInt()) + serverAddress +
                           decrypt(688064595, 688088240, threadStringKey.toInt()) + e.message, e)
            }
            
            // With the default delay of 1 s and a caller timeout of 4 s, about four requests go
            // out before the caller gives up (at 0, 1, 2 and 3 s).
            Thread.sleep(pingDelay.toMillis())
          }
        }
        catch (e: InterruptedException) {
          // An interrupt during sleep is the normal way to stop, so it is logged only at trace
          // level and the future is left as it is.
          if (logger.isTraceEnabled) {
            logger.trace(stunServerThreadName + decrypt(688064594, -688083749, threadStringKey.toInt()))
          }
        }
        catch (e: Throwable) {
          logger.error(stunServerThreadName + decrypt(688064593, 688081817, threadStringKey.toInt()) + e.message, e)
          stunnedAddressFuture.completeExceptionally(e)
        }
      },
      isDaemon = true,
      name = stunServerThreadName,
    )
    // When the lifetime ends, the thread is handed to gracefullyJoinThread.
    lifetime.onTermination { ThreadUtil.gracefullyJoinThread(stunServerToSocketThread) }

    return stunnedAddressFuture
  }

  /**
   * Retrieves the external address and port for a given local socket.
   *
   * @return The external address and its port, or null if the determination failed after the given time.
   */
  suspend fun getStunnedAddress(
    lifetime: Lifetime,
    servers: List<StunTurnUrl>,
    socket: IDatagramSocketWrapper,
    timeout: Duration = Duration.ofSeconds(4),
  ): InetSocketAddress? {
    val stringKey = 36375545801637L
    // Completed by whichever server answers first, or with null once every connection future is
    // done and one has failed.
    val resultFuture = CompletableFuture<InetSocketAddress?>()

    // The value returned here is subtracted from the one looked up in the success callback, and
    // the difference goes into the info log for the answering server.
    val startArguments = ReflectionHelper.lookupArguments()
    val startMethod = ReflectionHelper.lookupMethod(7651301355907755050L, stringKey)
    val getStunnedAddressStartTime = try {
      startMethod.invoke(null, *startArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    // A nested lifetime lets the finally block stop every per-server thread and packet handler
    // without ending the caller's lifetime.
    val lifetimeDefinition = lifetime.createNested()

    try {
      val connectedSockets = servers.map { server ->
        logger.debug { decrypt(-1467757632, 1467750095, stringKey.toInt()) + server }
        val socketReceivedFuture = maintainStunServerConnection(
          lifetime = lifetimeDefinition.lifetime,
          socket = socket,
          stunTurnUrl = server,
        )
        
        // This callback runs on the thread that completes the future, which is the socket's packet
        // delivery for a success.
        socketReceivedFuture.whenComplete { address, error ->
          val callbackStringKey = 110697965058040L
          if (logger.isTraceEnabled) {
            logger.trace(decrypt(522049410, -522036814, callbackStringKey.toInt()) + address)
          }
          // A failed server is only logged here; the allOf stage below turns failures into a null
          // result.
          if (error != null) {
            logger.error(decrypt(522049409, -522040490, callbackStringKey.toInt()) + server, error)
          }
          else {
            val receivedArguments = ReflectionHelper.lookupArguments()
            val receivedMethod = ReflectionHelper.lookupMethod(8535350109457002615L, callbackStringKey)
            val receivedTimestamp = try {
              receivedMethod.invoke(null, *receivedArguments) as Long
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
            logger.info(decrypt(522049408, -522039484, callbackStringKey.toInt()) + address +
                        decrypt(522049415, 522035237, callbackStringKey.toInt()) + server +
                        decrypt(522049414, -522048265, callbackStringKey.toInt()) + (receivedTimestamp - getStunnedAddressStartTime) +
                        decrypt(522049413, -522038031, callbackStringKey.toInt()))
            // Only the first server's address is kept; complete calls from slower servers have no
            // effect.
            resultFuture.complete(address)
          }
        }
      }

      // allOf completes only after all futures are done, so a single failure yields null only when
      // no server has already answered. With an empty server list it completes at once without an
      // error, and the call then waits for the full timeout.
      CompletableFuture.allOf(*connectedSockets.toTypedArray())
        .whenComplete { _, throwable ->
          if (throwable != null) {
            resultFuture.complete(null)
          }
        }

      // A timeout is turned into a null result rather than propagated.
      val result = try {
        withTimeout(timeout) {
          resultFuture.await()
        }
      }
      catch (e: TimeoutCancellationException) {
        logger.info(decrypt(-1467757631, 1467776222, stringKey.toInt()) + Formats.formatDuration(timeout))
        null
      }
      if (result == null) logger.info(decrypt(-1467757618, 1467750500, stringKey.toInt()) + servers)

      return result
    }
    finally {
      // Runs on success, on timeout and on cancellation, so no ping thread outlives this call.
      lifetimeDefinition.terminate()
    }
  }

  private fun addStunPacketsHandler(
    lifetime: Lifetime,
    socketWrapper: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    handler: (InetSocketAddress) -> Unit,
  ) {
    // Used to log the mapped address at info level only for the first packet
    var loggedMappedAddress = false
    
    // Subscribes only to packets whose sender equals the resolved server address, so replies from
    // other peers never reach this handler.
    socketWrapper.adviseOnSpecificAddressPackets(
      lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull),
    ) {
      val handlerStringKey = 99080775322008L
      // Packets that do not decode as STUN messages are logged and skipped, and the sender keeps
      // pinging.
      val message = try {
        Message.decode(it, 0, it.size)
      }
      catch (e: StunException) {
        logger.warn(decrypt(-174757413, 174777684, handlerStringKey.toInt()), e)
        return@adviseOnSpecificAddressPackets
      }

      // MAPPED-ADDRESS is used when present; otherwise the address comes from
      // TurnAttributeCollector.getMappedAddress.
      val address = (message.getAttribute(
        Attribute.MAPPED_ADDRESS
      ) as? MappedAddressAttribute)?.address ?: TurnAttributeCollector.getMappedAddress(message)
      val mappedAddress = InetSocketAddress(address.address, address.port)

      if (loggedMappedAddress) {
        if (logger.isTraceEnabled) {
          logger.trace(decrypt(-174757414, -174762828, handlerStringKey.toInt()) + stunTurnUrl.protocol.name +
                       decrypt(-174757415, -174764708, handlerStringKey.toInt()) + mappedAddress)
        }
      }
      else {
        logger.info(decrypt(-174757416, -174783727, handlerStringKey.toInt()) + stunTurnUrl.protocol.name +
                    decrypt(-174757409, -174765725, handlerStringKey.toInt()) + mappedAddress)
        loggedMappedAddress = true
      }
      
      // Called on every decoded reply, not just the first one.
      handler(mappedAddress)
    }
  }

  // Unpacks the length-prefixed chunks of the packed string data into the encrypted string table
  private fun decodeStringTable(): Array<String?> {
    val chunkKeys = intArrayOf(96, 92, 5, 104, 12, 80, 52)
    val table = arrayOfNulls<String>(38)
    var count = 0
    // Each triple gives the packed text, the length of its first chunk and an XOR mask. Chunks
    // from both triples are stored one after another, starting at slot 0.
    for ((packed, firstLength, mask) in listOf(Triple("", 8, 35), Triple("", 9, 6))) {
      var position = -1
      var length = firstLength
      while (true) {
        position++
        val chunk = packed.substring(position, position + length).toCharArray()
        for (j in chunk.indices) {
          // Each character is XORed with the mask combined with one of seven rotating keys, chosen
          // by its index within the chunk.
          chunk[j] = (chunk[j].code xor (mask xor chunkKeys[j % 7])).toChar()
        }
        // After a chunk, position points at the character that holds the next chunk's length; the
        // position++ at the top of the loop then skips over it.
        table[count++] = String(chunk).intern()
        position += length
        if (position >= packed.length) break
        length = packed[position].code
      }
    }
    return table
  }

  private val decryptionShifts = intArrayOf(
    205, 196, 49, 198, 75, 4, 157, 226, 156, 17,
    137, 83, 228, 72, 115, 116, 147, 227, 244, 33,
    241, 194, 101, 141, 89, 240, 120, 193, 129, 28,
    48, 53, 97, 98, 231, 91, 43, 255, 107, 81,
    242, 254, 36, 152, 27, 7, 187, 35, 172, 188,
    8, 22, 106, 230, 88, 173, 233, 179, 251, 12,
    134, 159, 41, 105, 51, 135, 138, 19, 110, 47,
    1, 151, 213, 245, 15, 160, 210, 127, 65, 0,
    31, 20, 236, 148, 95, 253, 166, 232, 119, 195,
    30, 16, 42, 126, 208, 2, 130, 222, 60, 108,
    171, 96, 161, 175, 216, 52, 199, 6, 238, 183,
    131, 235, 192, 133, 39, 248, 102, 14, 100, 62,
    85, 252, 178, 70, 29, 217, 197, 229, 77, 122,
    63, 136, 18, 239, 181, 112, 10, 58, 11, 84,
    76, 34, 185, 191, 38, 204, 54, 220, 167, 24,
    224, 25, 177, 92, 243, 71, 26, 124, 103, 221,
    165, 87, 113, 189, 234, 21, 223, 90, 247, 50,
    202, 163, 184, 111, 246, 57, 209, 174, 117, 23,
    218, 250, 139, 140, 99, 104, 142, 45, 211, 69,
    37, 155, 143, 144, 82, 149, 61, 212, 67, 74,
    132, 219, 215, 249, 125, 94, 203, 5, 150, 206,
    93, 168, 46, 66, 162, 164, 79, 109, 68, 214,
    145, 78, 153, 40, 44, 123, 128, 118, 225, 9,
    170, 180, 64, 154, 55, 3, 176, 190, 32, 86,
    114, 186, 59, 56, 200, 73, 158, 13, 146, 121,
    201, 169, 182, 237, 80, 207,
  )

  // Decrypts and caches an entry of the encrypted string table
  private fun decrypt(selector: Int, seed: Int, salt: Int): String {
    // The slot comes from XORing selector, salt and a constant, keeping the low 16 bits. It must
    // fall in 0..37 to index the two string arrays.
    val slot = (selector xor salt xor 0xffffa063.toInt()) and 0xffff
    decryptedStrings[slot]?.let { return it }
    val chars = encryptedStrings[slot]!!.toCharArray()
    // The low byte of the first encrypted character selects the shift from decryptionShifts.
    val shift = decryptionShifts[chars[0].code and 0xff]
    val combined = seed xor salt
    // Two keys start from the first and second bytes of seed xor salt, each minus the shift and
    // wrapped into 0..255. For example, a low byte of 10 with a shift of 200 gives -190, which
    // becomes 66.
    var evenKey = (combined and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((combined and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    // Characters at even and odd indices use separate keys, so each half decodes as its own chain.
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        // After each character, its key is rotated right by three bits within one byte and then
        // mixed with the decoded character. Every later character therefore depends on all earlier
        // ones in its chain.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      }
      else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    // The result is cached in its slot, so repeated log calls skip the decoding loop.
    val decrypted = String(chars).intern()
    decryptedStrings[slot] = decrypted
    return decrypted
  }
}
