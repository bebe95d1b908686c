/*
 * Runs a QUIC client connection to one peer through the native quiche library, moving byte arrays
 * between blocking queues and UDP datagrams on a dedicated thread. Socket listeners put incoming
 * datagrams from the peer into a private queue and signal wakeupQueue. The thread waits on that
 * signal or quiche's timer, then feeds datagrams to quiche, updates the observable connection
 * state, and copies stream data into receivedQueue. It then writes toSendQueue onto one stream and
 * flushes the resulting packets to the socket. Termination of the lifetime joins the thread and
 * marks the state disconnected; the native connection is freed when the thread exits.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.handshake.ConnectedState
import com.intellij.platform.split.connection.handshake.ConnectingState
import com.intellij.platform.split.connection.handshake.DisconnectedState
import com.intellij.platform.split.connection.handshake.FailedState
import com.intellij.platform.split.connection.handshake.ObservableProperty
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Starts work from its constructor: initializers run top to bottom, so the socket listeners are
 * registered, the connection is created, and only then does the thread that uses the connection
 * start.
 */
internal class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
  private val idleTimeout: Duration,
) : QuicStreamTransport() {

  /**
   * The prefix comes from the companion's string pool; the peer address is appended, so each
   * instance's log lines name their peer.
   */
  override val name: String = decode(-849659279, -849646472, 97333398520362L.toInt()) + peer

  /**
   * Written by the QUIC thread and by lifetime termination, and exposed as connected for
   * observers.
   */
  private val myConnectionState = ObservableProperty()
  override val connected: ObservableProperty
    get() = myConnectionState
  /**
   * Filled by socket callbacks and drained only by the QUIC thread, which hands each datagram to
   * quiche in arrival order.
   */
  private val socketReceivedDatagrams = LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>>()

  /**
   * Each entry is one copy of whatever a single quiche_conn_stream_recv call returned, not a
   * framed message.
   */
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()

  // thread-safetyised
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()

  // thread-safetyised
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()

  /**
   * The !! throws during construction if the socket has no local address; both converted addresses
   * are reused for every receive.
   */
  private val localSockAddress = localSocket.localAddress!!.quicheSockAddr
  private val peerSockAddr = peer.quicheSockAddr

  init {
    // Logs every state transition, including the first one, with the previous value passed as
    // nullable.
    myConnectionState.adviseWithPrev(lifetime) { prev, new -> logger.info(stateChangeMessage(prev.asNullable, new)) }
    // Only datagrams from the configured peer reach quiche; each one also wakes the QUIC thread so
    // it is processed without waiting for the timer.
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { datagram ->
      if (logger.isTraceEnabled) {
        val seed = 43851675086907L.toInt()
        logger.trace(name + decode(-58996653, -58997309, seed) + peer.printToString() +
                     decode(-58996654, -59011622, seed) + datagram.size)
      }
      socketReceivedDatagrams.add(peer to datagram)
      wakeupQueue.add(true)
    }
    // Datagrams from any other sender are only traced and then dropped.
    localSocket.adviseOnRemainingPackets(lifetime) { sender, datagram ->
      if (logger.isTraceEnabled) {
        val seed = 76101798592961L.toInt()
        logger.trace(name + decode(726923685, -726916492, seed) + sender.printToString() +
                     decode(726923688, 726907936, seed) + datagram.size)
      }
    }
    // Pre-loads one wakeup so the first poll returns at once and the initial handshake packet is
    // sent without waiting for a timeout.
    wakeupQueue.add(true)
  }

  /**
   * Must be declared after the first init block and before the second one, because the thread
   * started there reads this field as soon as it runs.
   */
  private val connection = quicConnection()

  init {
    if (logger.isTraceEnabled) {
      logger.trace(name + decode(-849659278, 849665267, 97333398520362L.toInt()))
    }
    // Priority 10 is Thread.MAX_PRIORITY; as a daemon, the thread does not keep the JVM alive.
    val thread = thread(isDaemon = true, name = decode(-849659277, 849662159, 97333398520362L.toInt()) + peer, priority = 10) {
      quicThread()
    }
    // Joins the thread before publishing DisconnectedState, so the final value is set after the
    // loop has stopped and after any FailedState it wrote.
    lifetime.onTermination {
      if (logger.isTraceEnabled) {
        logger.trace(name + decode(59863379, -59843419, 106360510253366L.toInt()))
      }
      ThreadUtil.gracefullyJoinThread(thread)
      myConnectionState.updateValue(DisconnectedState)
    }
  }

  /**
   * Builds the client-side quiche connection with a random 16-byte source connection id and the
   * addresses computed above. Nothing is sent here; the first packets go out from the thread's
   * send step.
   */
  private fun quicConnection(): PointerByReference {
    val seed = 119387191343610L.toInt()
    val scid = Random.nextBytes(16)
    val quicheConfig = QuicheConfig()
    quicheConfig.setCommonSensibleOptions(idleTimeout)
    quicheConfig.setSupportedProtocols(decode(14582188, -14602009, seed), decode(14582189, 14612645, seed))
    val conn = Quiche.library.quiche_connect(hostName,
                                             scid, NativeSize(scid.size.toLong()),
                                             localSockAddress.quicheSockAddr, localSockAddress.nativeSize,
                                             peerSockAddr.quicheSockAddr, peerSockAddr.nativeSize,
                                             quicheConfig.pointer)
    return conn
  }

  /**
   * Pushes to the head rather than the tail, so unsent or leftover bytes go out before anything
   * queued later and stream order is kept; the wakeup makes the loop retry.
   */
  private fun addToSendQueue(data: ByteArray) {
    toSendQueue.addFirst(data)
    wakeupQueue.add(true)
  }

  /**
   * Each iteration waits, receives, advances timers, updates state, reads streams, writes queued
   * data and flushes packets. The order matters because sending last lets quiche emit acks and
   * close frames produced by the earlier steps in the same iteration.
   */
  private fun quicThread() {
    val seed = 109851559868963L.toInt()
    // Native memory reused for every quiche_send_info, so the send loop does not allocate per
    // packet.
    val sendInfoMemory = Memory(512L)
    // the closing log message differs between leaving the loop and leaving by an exception
    var loopFinished = false
    try {
      // shared by stream reads and packet writes
      val buffer = ByteBuffer.allocate(65536)
      // One byte that quiche sets to signal the end of a stream after each stream read.
      val fin = ByteBuffer.allocate(1)
      logger.info(name + decode(818659958, -818658088, seed))
      mainLoop@ while (ObservableProperty.isActive(myConnectionState)) {
        if (logger.isTraceEnabled) {
          val timeout = Quiche.library.quiche_conn_timeout_as_millis(connection)
          logger.trace(name + decode(818659953, 818646540, seed) + timeout + decode(818659952, -818654388, seed))
        }
        val timeoutNanos = Quiche.library.quiche_conn_timeout_as_nanos(connection)
        // A negative value, such as quiche's no-timeout maximum read as a signed Long, is replaced
        // by one second, so the thread still wakes up to check state and lifetime.
        val timeoutNanosAligned = if (timeoutNanos < 0L) 1_000_000_000L else timeoutNanos
        // The polled value itself is ignored; any number of queued wakeups only shortens this
        // wait, and extra ones cause harmless extra iterations.
        wakeupQueue.poll(timeoutNanosAligned, TimeUnit.NANOSECONDS)

        // Checked right after waking, so termination or an external state change stops the loop
        // before the connection is touched again.
        if (lifetime.isNotAlive || !ObservableProperty.isActive(myConnectionState)) {
          logger.info(name + decode(818659955, 818660346, seed) + myConnectionState.value +
                      decode(818659954, -818655615, seed) + lifetime.isAlive)
          break
        }
        while (true) {
          val polled = socketReceivedDatagrams.poll() ?: break
          if (logger.isTraceEnabled) {
            logger.trace(name + decode(818659949, 818661843, seed) + polled.first.printToString() +
                         decode(818659948, -818655234, seed) + QuicheCommon.toNativeSize(polled.second.size))
          }
          // Receive info always names the configured peer as the source, which matches the
          // listener filter that fills this queue.
          val recvInfo = quiche_recv_info(peerSockAddr.quicheSockAddr, peerSockAddr.size(), localSockAddress.quicheSockAddr, localSockAddress.size())
          val recvResult = Quiche.library.quiche_conn_recv(connection, ByteBuffer.wrap(polled.second),
                                                           QuicheCommon.toNativeSize(polled.second.size), recvInfo).toLong()
          // A negative quiche result throws here, and the generic catch turns it into FailedState.
          QuicheCommon.assertQuicheError(decode(818659951, 818655113, seed), recvResult)
        }

        // Runs on every iteration, not only when the timer expired, so timer-driven work such as
        // retransmission or idle close is processed after any wakeup.
        Quiche.library.quiche_conn_on_timeout(connection)
        if (myConnectionState.value == ConnectingState) {
          val established = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
          if (logger.isTraceEnabled) {
            logger.trace(name + decode(818659950, -818653390, seed) + established)
          }
          if (established) myConnectionState.set(ConnectedState)
        }

        // A closed connection ends the loop: after a connection was made it is a normal
        // disconnect, but if the handshake never finished it becomes a timeout failure.
        if (QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_closed(connection))) {
          when (myConnectionState.value) {
            ConnectedState -> {
              myConnectionState.set(DisconnectedState)
              break@mainLoop
            }
            ConnectingState -> {
              val timeoutEx = QuicTimeoutException(decode(818659945, 818650338, seed))
              myConnectionState.set(FailedState(timeoutEx))
              break@mainLoop
            }
            else -> Unit
          }
        }

        // Reads every readable stream into receivedQueue; the iterator is freed in finally even if
        // a read throws.
        if (ObservableProperty.canReceive(myConnectionState)) {
          val readable = Quiche.library.quiche_conn_readable(connection)
          try {
            while (true) {
              val streamId = LongByReference()
              val hasNext = Quiche.library.quiche_stream_iter_next(readable, streamId)
              if (!QuicheCommon.toBoolean(hasNext)) break

              val stream = streamId.value

              val recvCount = Quiche.library.quiche_conn_stream_recv(connection, stream, buffer,
                                                                     QuicheCommon.toNativeSize(buffer.capacity()), fin).toLong()
              QuicheCommon.assertQuicheError(decode(818659944, -818662265, seed), recvCount)

              if (logger.isTraceEnabled) {
                logger.trace(name + decode(818659947, 818657068, seed) + stream + " " + recvCount +
                             decode(818659946, 818655667, seed))
              }

              // Copies only recvCount bytes because the buffer is reused for outgoing packets
              // later in the iteration.
              receivedQueue.add(buffer.array().copyOf(recvCount.toInt()))
              // Stream end closes the whole connection as an application close with error code 0.
              // The send step below still runs in this iteration, so quiche can emit the close.
              if (QuicheCommon.toBoolean(fin[0])) {
                logger.info(name + decode(818659941, 818643774, seed))
                val closeResult = Quiche.library.quiche_conn_close(connection, QuicheCommon.toByte(true), 0L, Pointer.NULL,
                                                                   QuicheCommon.toNativeSize(0))
                if (closeResult < 0) {
                  logger.warn(decode(818659940, -818657522, seed) + QuicheCommon.getQuicheErrorName(closeResult))
                }
                myConnectionState.set(DisconnectedState)
                break
              }
            }
          }
          finally {
            Quiche.library.quiche_stream_iter_free(readable)
          }
        }

        val isEstablished = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
        val canReceiveEarlyData = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_in_early_data(connection))
        if (logger.isTraceEnabled) {
          logger.trace(name + decode(818659943, -818644347, seed) + isEstablished +
                       decode(818659942, -818654408, seed) + canReceiveEarlyData)
        }

        // Early data allows stream writes during the handshake, before the connection is
        // established.
        if (isEstablished || canReceiveEarlyData) {
          // Id 4 has its low two bits clear, which under QUIC stream numbering is a
          // client-initiated bidirectional stream; all outgoing data uses it.
          var stream = 4L
          while (true) {
            val dataToSend = toSendQueue.poll() ?: break

            val sendResult = Quiche.library.quiche_conn_stream_send(connection, stream, dataToSend,
                                                                    QuicheCommon.toNativeSize(dataToSend.size),
                                                                    QuicheCommon.toByte(false)).toLong()
            // Done means quiche accepted nothing, for example because flow control is exhausted,
            // so the whole array goes back to the head and sending waits for a later iteration.
            if (QuicheCommon.isQuicheErrDone(sendResult)) {
              if (logger.isTraceEnabled) {
                logger.trace(decode(818659937, -818654417, seed) + dataToSend.size)
              }
              addToSendQueue(dataToSend)
              break
            }
            QuicheCommon.assertQuicheError(decode(818659936, -818643463, seed), sendResult)

            // A count above the input length cannot be mapped back to the array, so it is treated
            // as fatal.
            if (sendResult > dataToSend.size) {
              throw IOException(decode(818659939, 818660250, seed) + sendResult +
                                decode(818659938, 818653734, seed) + dataToSend.size)
            }
            // Partial write: if 600 of 1000 bytes are accepted, the last 400 return to the head
            // and are polled again at once. Only a zero count stops the loop.
            if (sendResult < dataToSend.size) {
              if (logger.isTraceEnabled) {
                logger.trace(name + decode(818659933, 818646556, seed) + sendResult +
                             decode(818659932, -818655401, seed) + dataToSend.size)
              }
              addToSendQueue(dataToSend.copyOfRange(sendResult.toInt(), dataToSend.size))
              if (sendResult == 0L) break
            }
          }
        }

        while (true) {
          // Rewinding keeps the shared buffer's position at 0 so each send writes from its start.
          buffer.rewind()
          if (logger.isTraceEnabled) {
            logger.trace(name + decode(818659935, 818672996, seed) + buffer.capacity() +
                         decode(818659934, -818646644, seed) + buffer.printToString())
          }
          val sendInfo = quiche_send_info(sendInfoMemory)
          val sendAny = Quiche.library.quiche_conn_send(connection, buffer, QuicheCommon.toNativeSize(buffer.capacity()),
                                                        sendInfo).toLong()
          if (logger.isTraceEnabled) {
            logger.trace(name + decode(818659929, 818663154, seed) + sendAny + decode(818659928, -818643411, seed))
          }
          // Done is the normal exit of this loop: quiche has no more packets, so the next wait
          // begins.
          if (QuicheCommon.isQuicheErrDone(sendAny)) continue@mainLoop
          QuicheCommon.assertQuicheError(decode(818659931, -818650818, seed), sendAny)

          val packetSize = sendAny

          if (logger.isTraceEnabled) {
            logger.trace(name + decode(818659930, -818659945, seed) + packetSize + decode(818659925, -818655029, seed))
          }

          try {
            if (logger.isTraceEnabled) {
              logger.trace(name + decode(818659924, -818645626, seed) + packetSize +
                           decode(818659927, 818668346, seed) + localSocket.localAddress.printToString() +
                           decode(818659926, 818663974, seed) + peer.printToString())
            }
            // Copies only the packet's bytes, since the buffer is overwritten by the next
            // quiche_conn_send.
            val packet = buffer.array().copyOf(packetSize.toInt())
            localSocket.send(packet, peer)
          }
          catch (e: IOException) {
            // A socket failure stops the loop without changing the state; the finally block still
            // frees the connection.
            logger.warn(name + decode(818659923, 818662609, seed) + e.message, e)
            break@mainLoop
          }
        }
      }
      // Reached only when the loop ends by a break or by its condition, not by an exception.
      loopFinished = true
    }
    catch (e: InterruptedException) {
      // Interruption only logs; the state is left as it was.
      logger.info(name + decode(818659917, -818666881, seed))
    }
    catch (e: Throwable) {
      // Any other error, including quiche errors raised by assertQuicheError, publishes
      // FailedState with the cause.
      logger.warn(name + decode(818659919, -818658540, seed) + e.message, e)
      myConnectionState.set(FailedState(e))
    }
    finally {
      // The connection pointer must not be used after this; it is the only place it is freed, and
      // only after the loop has stopped.
      Quiche.library.quiche_conn_free(connection)
      sendInfoMemory.clear()
      logger.info(name + if (loopFinished) decode(818659922, 818644430, seed) else decode(818659916, -818660044, seed))
    }
  }

  companion object {
    // encrypted string pool, filled once and decoded lazily by decode()
    private val encodedStrings: Array<String?>
    /**
     * Lazily filled cache; each slot is decoded once by decode and reused.
     */
    private val decodedStrings: Array<String?>

    /**
     * Indexed by the low byte of an entry's first character to get the amount subtracted from both
     * starting keys in decode.
     */
    private val shiftTable = intArrayOf(
      222, 237, 147, 241, 128, 206, 17, 162, 161, 176,
      26, 54, 36, 117, 6, 226, 48, 27, 84, 11,
      59, 3, 173, 65, 202, 10, 34, 72, 14, 98,
      172, 55, 235, 236, 73, 77, 171, 23, 19, 244,
      81, 216, 121, 210, 143, 80, 193, 85, 240, 223,
      35, 95, 86, 192, 178, 96, 13, 246, 157, 124,
      61, 118, 242, 89, 99, 164, 38, 49, 238, 131,
      203, 82, 138, 150, 101, 68, 145, 108, 18, 70,
      198, 62, 22, 88, 215, 174, 230, 144, 105, 239,
      120, 66, 79, 100, 119, 252, 186, 253, 52, 94,
      182, 183, 141, 129, 149, 133, 160, 47, 166, 126,
      199, 184, 71, 231, 175, 21, 43, 28, 103, 212,
      197, 92, 234, 191, 37, 60, 254, 214, 211, 224,
      15, 24, 217, 114, 165, 7, 156, 243, 123, 220,
      167, 146, 201, 163, 247, 91, 57, 116, 69, 255,
      32, 151, 169, 227, 93, 249, 229, 20, 130, 190,
      218, 132, 225, 56, 74, 137, 170, 189, 112, 196,
      5, 179, 158, 46, 233, 1, 75, 221, 76, 87,
      127, 125, 102, 40, 104, 219, 90, 251, 33, 0,
      245, 122, 154, 250, 168, 45, 12, 78, 67, 148,
      205, 139, 187, 107, 39, 228, 44, 113, 109, 177,
      41, 29, 83, 58, 115, 42, 111, 209, 51, 8,
      180, 208, 110, 181, 53, 142, 9, 135, 136, 16,
      31, 159, 248, 153, 207, 232, 4, 97, 134, 2,
      204, 106, 50, 195, 30, 155, 213, 185, 63, 194,
      188, 25, 140, 152, 200, 64,
    )

    init {
      // Holds up to 60 entries; count advances by one per chunk across both sources.
      val strings = arrayOfNulls<String>(60)
      var count = 0
      var source = ""
      var sourceLength = source.length
      var chunkLength = 8
      var position = -1
      var xorBase = 20
      var lastSource = false
      val charKeys = intArrayOf(47, 96, 32, 61, 6, 20, 109)
      // Walks the source as length-prefixed chunks. After a chunk, the character that follows
      // gives the next chunk's length, and position moves past it.
      while (true) {
        position++
        val chars = source.substring(position, position + chunkLength).toCharArray()
        var k = 0
        do {
          // Each character is XORed with xorBase combined with a key that repeats every 7
          // characters.
          chars[k] = (chars[k].code xor (xorBase xor charKeys[k % 7])).toChar()
          k++
        }
        while (k < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // Continues with the same source while characters remain. Otherwise it switches once to
        // the second source with its own first chunk length and xorBase.
        if (position < sourceLength) {
          chunkLength = source[position].code
          continue
        }
        if (lastSource) break
        source = ""
        sourceLength = source.length
        chunkLength = 33
        position = -1
        xorBase = 42
        lastSource = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(60)
    }

    /**
     * Maps index and seed to a slot, decodes that slot's entry once, and caches the result.
     */
    private fun decode(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits are kept; the slot must fall inside the 60-entry arrays, or the
      // access throws.
      val slot = (index xor seed xor 0xfffff85e.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = shiftTable[chars[0].code and 0xff]
        val mixed = key xor seed
        // Keys are wrapped into 0..255, for example 10 - 30 = -20 becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate keys, so each half of the string has its own rolling
        // key chain.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits (1 becomes 32) and mixed with the
            // character just produced, so each output depends on all earlier ones at that parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning means repeated decodes of one slot return the same String instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
