/*
 * Keeps an ordered, resendable stream of data frames between two peers over a transport session
 * that can be replaced. Outgoing bytes become numbered DataFrames that pass through an unbounded
 * outbox channel to a coroutine bound to the lifetime; it stores each frame in a retention queue
 * and sends it only while a session is attached and no reconnect is in progress. Each outgoing
 * frame carries the highest frame number received so far. Incoming DataFrames go through
 * acceptSequence, which drops the retained frames the peer has confirmed and rejects repeats.
 * After setTransport, connect must run: it exchanges an AckFrame and a ResumeFrame with the peer,
 * drops confirmed frames, and resends the rest under sendLock before live sending resumes. Text
 * for the name and the log messages comes from a string table in the companion, unpacked once and
 * decoded lazily.
 */
package com.intellij.platform.split.connection.handshake

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.config.delays.ConnectionDelaySettings
import com.intellij.platform.split.connection.handshake.protocol.frames.AckFrame
import com.intellij.platform.split.connection.handshake.protocol.frames.ControlMessage
import com.intellij.platform.split.connection.handshake.protocol.frames.DataFrame
import com.intellij.platform.split.connection.handshake.protocol.frames.Frame
import com.intellij.platform.split.connection.handshake.protocol.frames.IncomingFrame
import com.intellij.platform.split.connection.handshake.protocol.frames.ResumeFrame
import com.intellij.platform.split.connection.handshake.transport.Connection
import com.intellij.platform.split.connection.socket.TransportSession
import com.intellij.platform.split.connection.creators.Session
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

/**
 * isIncoming only selects the tag used in trace output; the lifetime bounds the sending coroutine
 * and closes the outbox when it terminates.
 */
class FrameConnection(lifetime: Lifetime, name: String, isIncoming: Boolean) : Connection {
  /**
   * Prefixes the given name with a constant from the string table; every log line built below
   * starts with this name.
   */
  override val name: String = decode(767939130 + 22537, -767939130 - 20932, 87530665520487L.toInt()) + name

  private val refCount = AtomicInteger(1)
  /**
   * Highest frame number accepted from the peer. It starts at 0, so the first expected frame is 1,
   * and it is sent back as the confirmed number in each outgoing DataFrame and in the AckFrame.
   */
  private val receivedFrameNumber = AtomicInteger(0)
  /**
   * Numbers outgoing DataFrames; incrementAndGet makes the first frame 1.
   */
  private val sentFrameNumber = AtomicInteger(0)
  /**
   * Frames already taken by the send loop but not yet confirmed by the peer, oldest first.
   * discardConfirmed trims the head and connect resends the rest.
   */
  private val frameQueue: LinkedBlockingQueue<DataFrame> = LinkedBlockingQueue()
  /**
   * Sum of frame.size() over frameQueue, kept in step by enqueueFrame and pollFrame.
   */
  private val queuedSize = AtomicLong(0)

  // for debugging
  private val tag = if (isIncoming) "" else ""

  /**
   * Unbounded, so trySend in acceptFrame never fails for lack of room; closing it on lifetime
   * termination ends the for loop below.
   */
  private val outbox = Channel<DataFrame>(Channel.UNLIMITED)
  private val session = AtomicReference<Session>(null)
  /**
   * Held by the send loop for each live send and by connect for the whole resend, so live frames
   * cannot interleave with resent ones.
   */
  private val sendLock = Mutex()
  /**
   * Non-null from setTransport until connect has finished resending on that transport; while it is
   * set, the send loop only queues frames.
   */
  private val pendingTransport = AtomicReference<Session>(null)

  /**
   * Runs the send loop on Dispatchers.IO; the termination callback closes the outbox, so the loop
   * drains what is left and stops.
   */
  init {
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(
      decode(767939130 + 22536, 767939130 + 20418, 87530665520487L.toInt()),
      ConnectionDelaySettings.terminationTimeout().value(),
      { _ -> outbox.close() },
      Dispatchers.IO
    ) {
      // keeps outgoing frames for resending and sends them while a transport is attached
      for (frame in outbox) {
        // The frame is queued before the send attempt, so a frame lost to a failing or missing
        // transport is still there for connect to resend.
        enqueueFrame(frame)
        sendLock.withLock {
          // Skips the live send while detached, or while connect has not yet resent the backlog on
          // a new transport; the frame then goes out only through that resend.
          if (session.get() != null && pendingTransport.get() == null) {
            sendToTransport(frame)
          }
        }
      }
    }
  }

  /**
   * Throws IllegalStateException with the connection name when no transport is attached, so every
   * caller below fails at once after disconnect.
   */
  private fun requireTransport(): Session {
    return checkNotNull(session.get()) { name + decode(414050130 + 14399, -414050130 - 14575, 25395727538355L.toInt()) }
  }

  private fun transportSession(): TransportSession {
    return requireTransport().transportSession()
  }

  /**
   * Bytes still held for possible resend, that is, not yet confirmed by the peer.
   */
  fun getQueuedSize(): Long {
    return queuedSize.get()
  }

  /**
   * pendingTransport is set before session, so once the send loop sees the new session it also
   * sees the pending marker and holds off until connect has resent the backlog.
   */
  fun setTransport(transport: Session) {
    pendingTransport.set(transport)
    session.set(transport)
  }

  fun sendBytes(bytes: ByteArray) {
    // Numbers the frame and adds the current received number as the confirmation for the peer; the
    // frame then goes through handleFrame to the outbox.
    handleFrame(DataFrame(sentFrameNumber.incrementAndGet(), receivedFrameNumber.get(), bytes))
  }

  fun handleFrame(frame: Frame) {
    val seed = 310512792265L.toInt()
    // The first matching branch wins. Only DataFrames are numbered, retained and resent;
    // IncomingFrame and ControlMessage go straight to the transport.
    when (frame) {
      is IncomingFrame -> {
        forwardFrame(frame)
      }
      is DataFrame -> {
        acceptFrame(frame)
      }
      is ControlMessage -> {
        forwardWhenConnected(frame)
      }
      else -> {
        // Any other Frame type is only logged as an error and is otherwise dropped.
        Logs.logger().error(decode(-1275180030 - -27109, 1275180030 - (-27117).toChar().code, seed) + IncomingFrame::class.simpleName +
                            decode(-1275180030 - -27108, 1275180030 - 21836, seed) + DataFrame::class.simpleName +
                            decode(-1275180030 - -27107, 1275180030 - (-31799).toChar().code, seed) + frame +
                            decode(-1275180030 - -27106, -1275180030 - -23061, seed))
      }
    }
  }

  private fun forwardWhenConnected(frame: ControlMessage) {
    // With no session attached, transportSession throws; a session that exists but is not
    // connected just drops the message.
    if (!transportSession().isConnected()) {
      return
    }
    sendToTransport(frame)
  }

  private fun forwardFrame(frame: IncomingFrame) {
    val seed = 78777469585401L.toInt()
    // Same rule as forwardWhenConnected: no session throws, and a disconnected session drops the
    // frame with nothing logged.
    if (transportSession().isConnected()) {
      Logs.logger().apply {
        trace {
          name + decode(820498200 + (-3653).toChar().code, -820629270 - -(-3872).toChar().code, seed) + tag +
          decode(820498200 + (-3654).toChar().code, 820629270 - (-646).toChar().code, seed) + frame
        }
      }
      sendToTransport(frame)
    }
  }

  /**
   * Queues the frame to the outbox channel.
   */
  private fun acceptFrame(frame: DataFrame) {
    // Never suspends, so handleFrame can be called from code that is not suspending; the loop in
    // init retains and sends the frame.
    trySendToChannel(frame)
  }

  /**
   * Receives the peer's frame from the current transport.
   */
  suspend fun handshake(): IncomingFrame {
    val seed = 117850098850359L.toInt()
    Logs.logger().trace {
      name + decode(-491250360 - -(-16425).toChar().code, 491250360 - 29476, seed) + session.get()?.name
    }
    // Suspends on the transport's receive. A failure other than cancellation is logged as a
    // warning, and every failure is rethrown to the caller, connect included.
    val frame = try {
      transportSession().receive()
    }
    catch (e: Throwable) {
      if (e !is CancellationException) {
        Logs.logger().warn(e)
      }
      Logs.logger().trace { name + decode(-491250360 - -(-16455).toChar().code, 491250360 - 32065, seed) }
      throw e
    }
    Logs.logger().trace { name + decode(-491250360 - -(-16426).toChar().code, 491250360 - (-32118).toChar().code, seed) }
    return frame
  }

  /**
   * Handles an incoming DataFrame. It first trims our retained frames by the peer's confirmation,
   * then checks the sequence; false means the frame's number is not above the last accepted one.
   */
  fun acceptSequence(frame: DataFrame): Boolean {
    val seed = 103888405926652L.toInt()
    Logs.logger().apply {
      trace {
        name + decode(-1736939640 + -(-11841).toChar().code, -1736939640 + -(-30119).toChar().code, seed) + tag +
        decode(-1736939640 + -(-11846).toChar().code, -1736939640 - 26787, seed) + frame
      }
    }

    // The confirmation is applied even when addFrame then rejects the frame as a repeat.
    forwardPayload(frame)
    val result = addFrame(frame)

    Logs.logger().trace { name + decode(-1736939640 + -(-11847).toChar().code, -1736939640 - 28080, seed) + result }

    return result
  }

  /**
   * Only detaches the transport; retained frames and both counters stay, so a later setTransport
   * and connect can resume the stream.
   */
  fun disconnect() {
    Logs.logger().info(name + decode(-1971292800 - 3477, -1971292800 - 4156, 39962347036891L.toInt()))

    clearTransport()
  }

  private fun trySendToChannel(frame: DataFrame) {
    checkSendResult(outbox.trySend(frame))
  }

  /**
   * Success returns quietly, and so does a failure without an exception; a failure that carries an
   * exception is rethrown to the caller of handleFrame.
   */
  private fun checkSendResult(result: ChannelResult<Unit>) {
    if (result.isSuccess) return

    val cause = result.exceptionOrNull() ?: return

    throw cause
  }

  private fun sendToTransport(frame: Frame) {
    val seed = 117362945660901L.toInt()
    Logs.logger().trace {
      name + decode(1330622640 + 24612, 1330622640 + (-18899).toChar().code, seed) + tag +
      decode(1330622640 + 24619, 1330622640 + (-15321).toChar().code, seed) + frame
    }

    try {
      transportSession().send(frame)
    }
    catch (t: Throwable) {
      // ClosedChannelException is itself an IOException. Such transport failures are logged and
      // swallowed, and a DataFrame lost this way stays in frameQueue until confirmed. Anything
      // else, including the IllegalStateException when no session is attached, is logged as an
      // error and rethrown.
      if (t is ClosedChannelException || t is IOException) {
        Logs.logger().warn(name + decode(1330622640 + 24618, 1330622640 + 28024, seed) + t.message, t)
        Logs.logger().warn(name + decode(1330622640 + 24617, 1330622640 + (-13112).toChar().code, seed))
        return
      }

      Logs.logger().error(name + decode(1330622640 + 24616, 1330622640 + (-13783).toChar().code, seed) + t.message)

      throw t
    }
  }

  /**
   * Applies only the peer's confirmed number to the retention queue; the payload itself is not
   * touched here.
   */
  private fun forwardPayload(frame: DataFrame) {
    val seed = 38876269987174L.toInt()
    Logs.logger().apply {
      trace { decode(1774032450 - (-11290).toChar().code, -1774032450 - -(-10429).toChar().code, seed) + frame }
    }
    discardConfirmed(frame.confirmedNumber())
  }

  /**
   * Updates the received frame number; returns false for frames that were already received.
   */
  private fun addFrame(frame: DataFrame): Boolean {
    val seed = 75340070897097L.toInt()
    val needed = receivedFrameNumber.get() + 1

    // A gap is only logged. Example: last received 5 and frame 7 logs a warning, then the check
    // below passes and 7 becomes the new last number.
    if (needed != frame.number()) {
      Logs.logger().warn(name + decode(-2049541590 - 14136, 2049541590 + 13085, seed) + tag +
                         decode(-2049541590 - 14137, 2049541590 + 4531, seed) + (receivedFrameNumber.get() + 1) +
                         decode(-2049541590 - 14138, -2049541590 - 4904, seed) + frame.number())
    }

    // accept only frames newer than the last received one
    if (receivedFrameNumber.get() >= frame.number()) {
      Logs.logger().warn(name + decode(-2049541590 - 14173, 2049541590 + 21274, seed) + receivedFrameNumber.get() +
                         decode(-2049541590 - 14174, 2049541590 + 21383, seed) + frame.number() +
                         decode(-2049541590 - 14175, -2049541590 - 28786, seed))
      // Example: last received 5 and frame 5 or lower returns false and leaves the counter
      // unchanged.
      return false
    }

    Logs.logger().trace {
      name + decode(-2049541590 - 14171, 2049541590 - 413, seed) + receivedFrameNumber.get() +
      decode(-2049541590 - 14172, 2049541590 + 11535, seed) + frame.number()
    }
    receivedFrameNumber.set(frame.number())

    return true
  }

  /**
   * Precondition: setTransport(originalTransport) has been called, so the send loop is paused for
   * this transport.
   */
  suspend fun connect(originalTransport: Session) {
    val seed = 29917749155648L.toInt()
    Logs.logger().info(name + decode(992986320 + 19315, 992986320 + 24213, seed) + frameQueue.size)

    // Sent directly, bypassing the outbox, because the send loop is paused until the resend below
    // is done.
    sendToTransport(AckFrame.of(receivedFrameNumber.get()))
    val response = handshake()
    // Any reply other than a ResumeFrame ends connect with IllegalStateException.
    check(response is ResumeFrame) { decode(992986320 + 19312, 992986320 + (-25682).toChar().code, seed) + response }

    Logs.logger().debug {
      name + decode(992986320 + 19313, -992986320 + -(-29062).toChar().code, seed) + response.confirmedFrameNumber()
    }
    // Example: retained frames 3, 4, 5 with confirmed number 4 leave only 5 to resend.
    discardConfirmed(response.confirmedFrameNumber())

    // resend the frames the peer has not confirmed yet, unless the transport changed meanwhile
    sendLock.withLock {
      frameQueue.forEachIndexed { index, frame ->
        Logs.logger().debug {
          name + decode(992986320 + 19326, -992986320 - 19269, seed) + (index + 1) +
          decode(992986320 + 19327, 992986320 + (-22253).toChar().code, seed) + tag +
          decode(992986320 + 19324, -992986320 + -(-26800).toChar().code, seed) + frame
        }
        // Stops early if setTransport or disconnect replaced the session, or if the coroutine was
        // cancelled. The return leaves connect entirely, pendingTransport stays set, and withLock
        // still releases the lock.
        if (session.get() != originalTransport || !coroutineContext.isActive) {
          return
        }
        // A failing resend is logged and the remaining frames are still tried.
        runCatching { sendToTransport(frame) }.getOrLogException(Logs.logger())
      }
      // Clears the marker only if it still belongs to this transport, so a newer setTransport
      // keeps its own pause; from here the send loop sends live again.
      pendingTransport.compareAndExchange(originalTransport, null)
    }
  }

  /**
   * Walks from the oldest retained frame. A number below the confirmed one is removed; an equal
   * number is removed and ends the walk; a higher number ends the walk without removal. Example:
   * queue 3, 4, 5 with confirmed 4 removes 3 and 4; confirmed 2 removes nothing; an empty queue
   * returns at once.
   */
  private fun discardConfirmed(remoteFrameConfirmedNumber: Int) {
    val seed = 39648953524573L.toInt()
    while (!frameQueue.isEmpty()) {
      val frame = peekFrame()
      if (frame.number() == remoteFrameConfirmedNumber) {
        pollFrame()
        return
      }
      if (frame.number() >= remoteFrameConfirmedNumber) {
        Logs.logger().trace {
          name + decode(-2110358070 + -(-26780).toChar().code, 2110358070 + (-26063).toChar().code, seed) + tag +
          decode(-2110358070 + -(-26763).toChar().code, 2110358070 + (-15486).toChar().code, seed) + remoteFrameConfirmedNumber +
          decode(-2110358070 + -(-26762).toChar().code, 2110358070 + (-28127).toChar().code, seed) + frame.number() +
          decode(-2110358070 + -(-26778).toChar().code, -2110358070 + -(-17868).toChar().code, seed) + remoteFrameConfirmedNumber
        }
        break
      }
      Logs.logger().trace {
        name + decode(-2110358070 + -(-26780).toChar().code, 2110358070 + (-26063).toChar().code, seed) + tag +
        decode(-2110358070 + -(-26765).toChar().code, -2110358070 + -(-1730).toChar().code, seed) + remoteFrameConfirmedNumber +
        decode(-2110358070 + -(-26764).toChar().code, 2110358070 + (-18881).toChar().code, seed) + frame.number() +
        decode(-2110358070 + -(-26778).toChar().code, -2110358070 + -(-17868).toChar().code, seed) + remoteFrameConfirmedNumber
      }
      pollFrame()
    }
  }

  /**
   * Called only from the send loop, so frames enter the queue in outbox order.
   */
  private fun enqueueFrame(frame: DataFrame) {
    val seed = 10222357384878L.toInt()
    Logs.logger().apply {
      trace { name + decode(-335277060 - -30140, -335277060 - -(-6951).toChar().code, seed) + frame }
    }
    frameQueue.offer(frame)
    queuedSize.addAndGet(frame.size().toLong())
  }

  /**
   * Precondition: the queue is not empty, which discardConfirmed checks before each call.
   */
  private fun pollFrame(): DataFrame {
    val frame = frameQueue.poll()
    queuedSize.addAndGet(-frame.size().toLong())
    return frame
  }

  private fun peekFrame(): DataFrame {
    return frameQueue.peek()!!
  }

  /**
   * Once session is null, the send loop only queues frames and transportSession throws for direct
   * sends.
   */
  private fun clearTransport() {
    session.set(null)
    pendingTransport.set(null)
  }

  companion object {
    /**
     * Parallel tables of 51 entries each, indexed by the index computed in decode: unpacked
     * segments and their lazily decoded, interned results.
     */
    private val maskedStrings = arrayOfNulls<String>(51)
    private val decodedStrings = arrayOfNulls<String>(51)

    init {
      // The second call goes on filling at the index where the first one stopped.
      val next = unmask("", 8, 10, 0)
      unmask("", 9, 63, next)
    }

    // splits a blob into length-prefixed segments (the first length is given) and unmasks each of them
    private fun unmask(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var index = start
      var length = firstLength
      // The first segment has firstLength chars starting at position 0. After each segment, one
      // char gives the next length as its code, and the position++ at the loop start skips that
      // char; on the first pass it moves -1 to 0.
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // Each char is XORed with the key combined with a mask that repeats every 7 positions.
          val mask = when (i % 7) {
            0 -> 42
            1 -> 66
            2 -> 56
            3 -> 24
            4 -> 97
            5 -> 109
            else -> 81
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        maskedStrings[index++] = String(chars).intern()
        position += length
        if (position >= blob.length) {
          // Returns the next free table index so that a following call can append after it.
          return index
        }
        length = blob[position].code
      }
    }

    // resolves a string constant from the masked table and caches it
    private fun decode(first: Int, second: Int, seed: Int): String {
      // The table index comes from first XOR seed XOR a fixed constant, kept to the low 16 bits;
      // second and seed then select the two keys.
      val index = (first xor seed xor 0xffff8726.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = maskedStrings[index]!!.toCharArray()
        // The first char's low byte selects a shift through substitute; each running key is one
        // byte of second XOR seed minus that shift, wrapped into 0..255.
        val shift = substitute(chars[0].code and 0xff)
        val mixed = second xor seed
        var evenKey = (mixed and 0xff) - shift
        // Example: a low byte of 10 with a shift of 20 gives -10, which wraps to 246.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each char, its key is rotated right by 3
        // within 8 bits and XORed with the decoded char, so each output depends on all earlier
        // chars of the same parity; for example, rotating 1 gives 32.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Cached, so later calls with the same index skip the loop.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * Byte-to-byte lookup that supplies the shift in decode; the input is masked to 0..255 there,
     * so the else branch serves only 255.
     */
    private fun substitute(value: Int): Int {
      return when (value) {
        0 -> 130
        1 -> 77
        2 -> 237
        3 -> 158
        4 -> 22
        5 -> 88
        6 -> 107
        7 -> 109
        8 -> 62
        9 -> 249
        10 -> 229
        11 -> 110
        12 -> 246
        13 -> 11
        14 -> 254
        15 -> 199
        16 -> 5
        17 -> 123
        18 -> 112
        19 -> 66
        20 -> 102
        21 -> 136
        22 -> 233
        23 -> 171
        24 -> 220
        25 -> 236
        26 -> 182
        27 -> 72
        28 -> 4
        29 -> 247
        30 -> 232
        31 -> 218
        32 -> 116
        33 -> 221
        34 -> 59
        35 -> 74
        36 -> 108
        37 -> 1
        38 -> 153
        39 -> 10
        40 -> 106
        41 -> 85
        42 -> 160
        43 -> 126
        44 -> 39
        45 -> 217
        46 -> 117
        47 -> 186
        48 -> 203
        49 -> 60
        50 -> 149
        51 -> 124
        52 -> 209
        53 -> 89
        54 -> 206
        55 -> 188
        56 -> 219
        57 -> 120
        58 -> 55
        59 -> 180
        60 -> 224
        61 -> 139
        62 -> 70
        63 -> 165
        64 -> 150
        65 -> 208
        66 -> 243
        67 -> 73
        68 -> 192
        69 -> 132
        70 -> 140
        71 -> 75
        72 -> 43
        73 -> 113
        74 -> 38
        75 -> 81
        76 -> 23
        77 -> 177
        78 -> 37
        79 -> 235
        80 -> 41
        81 -> 155
        82 -> 201
        83 -> 181
        84 -> 190
        85 -> 90
        86 -> 151
        87 -> 98
        88 -> 61
        89 -> 205
        90 -> 152
        91 -> 64
        92 -> 213
        93 -> 26
        94 -> 222
        95 -> 143
        96 -> 223
        97 -> 175
        98 -> 183
        99 -> 211
        100 -> 21
        101 -> 65
        102 -> 210
        103 -> 56
        104 -> 51
        105 -> 225
        106 -> 91
        107 -> 99
        108 -> 33
        109 -> 176
        110 -> 231
        111 -> 67
        112 -> 71
        113 -> 178
        114 -> 172
        115 -> 141
        116 -> 170
        117 -> 244
        118 -> 131
        119 -> 242
        120 -> 241
        121 -> 238
        122 -> 202
        123 -> 36
        124 -> 163
        125 -> 45
        126 -> 105
        127 -> 32
        128 -> 161
        129 -> 9
        130 -> 14
        131 -> 142
        132 -> 133
        133 -> 214
        134 -> 79
        135 -> 18
        136 -> 48
        137 -> 145
        138 -> 144
        139 -> 58
        140 -> 162
        141 -> 168
        142 -> 46
        143 -> 30
        144 -> 35
        145 -> 194
        146 -> 68
        147 -> 137
        148 -> 128
        149 -> 159
        150 -> 184
        151 -> 52
        152 -> 92
        153 -> 195
        154 -> 239
        155 -> 7
        156 -> 191
        157 -> 234
        158 -> 111
        159 -> 248
        160 -> 148
        161 -> 34
        162 -> 146
        163 -> 97
        164 -> 76
        165 -> 166
        166 -> 127
        167 -> 24
        168 -> 101
        169 -> 121
        170 -> 49
        171 -> 251
        172 -> 154
        173 -> 134
        174 -> 204
        175 -> 8
        176 -> 169
        177 -> 118
        178 -> 54
        179 -> 53
        180 -> 86
        181 -> 135
        182 -> 185
        183 -> 69
        184 -> 82
        185 -> 147
        186 -> 240
        187 -> 63
        188 -> 0
        189 -> 196
        190 -> 47
        191 -> 228
        192 -> 125
        193 -> 27
        194 -> 173
        195 -> 187
        196 -> 216
        197 -> 13
        198 -> 103
        199 -> 227
        200 -> 115
        201 -> 80
        202 -> 28
        203 -> 156
        204 -> 174
        205 -> 83
        206 -> 17
        207 -> 157
        208 -> 119
        209 -> 189
        210 -> 200
        211 -> 95
        212 -> 215
        213 -> 19
        214 -> 96
        215 -> 226
        216 -> 104
        217 -> 2
        218 -> 193
        219 -> 3
        220 -> 207
        221 -> 253
        222 -> 78
        223 -> 212
        224 -> 84
        225 -> 16
        226 -> 164
        227 -> 87
        228 -> 129
        229 -> 230
        230 -> 40
        231 -> 138
        232 -> 100
        233 -> 57
        234 -> 252
        235 -> 12
        236 -> 179
        237 -> 93
        238 -> 42
        239 -> 122
        240 -> 245
        241 -> 15
        242 -> 6
        243 -> 29
        244 -> 197
        245 -> 114
        246 -> 25
        247 -> 198
        248 -> 94
        249 -> 44
        250 -> 50
        251 -> 250
        252 -> 255
        253 -> 20
        254 -> 31
        else -> 167
      }
    }
  }
}
