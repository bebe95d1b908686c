/*
 * Exchanges length-prefixed frames over a ByteChannel: each frame is a 4-byte size header followed
 * by a payload that FrameCodec turns into a Frame. After startReading, a coroutine on the given
 * lifetime reads raw frames and pushes them, and any failure, into two unlimited channels.
 * readFrame pulls from the frame channel until close() is called. close() starts forwarders that
 * drain both channels into shared flows, where handlers registered through subscribeFrames and
 * subscribeErrors receive them. writeFrame runs synchronously on the caller's thread and uses a
 * per-thread buffer for frames that fit.
 */
package com.intellij.platform.split.connection.buffering

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.transport.buffering.frame.ControlMessage
import com.intellij.platform.split.connection.transport.buffering.frame.Frame
import com.intellij.platform.split.connection.transport.buffering.frame.FrameCodec
import com.intellij.platform.split.connection.transport.buffering.frame.IncomingFrame
import com.intellij.platform.split.connection.transport.buffering.frame.ProtocolException
import com.intellij.platform.split.connection.socket.Connection2
import com.jetbrains.rd.platform.util.readAll
import com.jetbrains.rd.platform.util.writeAll
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Exchanges length-prefixed frames over a [ByteChannel].
 *
 * @param lifetime The container for the coroutines spawned by this class.
 * @param channel The byte channel to read from and write to.
 */
class ByteChannelConnection(
  private val lifetime: Lifetime,
  name: String,
  internal val channel: ByteChannel,
) : FrameTransport, Connection2 {
  /**
   * The exposed name is a fixed prefix from decode followed by the caller's name, and it starts
   * every log line.
   */
  override val name: String = decode(-985316122, 985315478, 90451025920420L) + name

  private val frameFlow = NamedFlow<Frame>(decode(-985316127, 985323055, 90451025920420L), MutableSharedFlow())
  /**
   * The channels are unlimited, so the read loop's send never waits for a slow consumer; the
   * paired flows only receive entries once close() starts forwarding.
   */
  internal val frameChannel = NamedChannel<Frame>(decode(-985316128, -985312342, 90451025920420L), Channel(Channel.UNLIMITED))
  private val errorFlow = NamedFlow<Throwable>(decode(-985316125, -985329328, 90451025920420L), MutableSharedFlow())
  internal val errorChannel = NamedChannel<Throwable>(decode(-985316126, 985302562, 90451025920420L), Channel(Channel.UNLIMITED))

  /**
   * Each flag flips from false to true at most once, guarded by compareAndSet.
   */
  private val closed: AtomicBoolean = AtomicBoolean(false)
  private val started: AtomicBoolean = AtomicBoolean(false)

  init {
    // The close cause is null when the read loop closes the channel normally.
    frameChannel.channel.invokeOnClose {
      LOG.debug { this.name + decode(966312684, 966318623, 14139998635912L) + it }
    }
    errorChannel.channel.invokeOnClose {
      LOG.debug { this.name + decode(409751977, 409739562, 22390074250446L) + it }
    }
  }

  private fun isClosed(): Boolean = closed.get()

  private fun isStarted(): Boolean = started.get()

  override fun close() {
    // Only the first call starts the forwarders; repeated calls only warn. The byte channel is not
    // closed here, and frames read afterwards reach flow subscribers instead of readFrame.
    if (closed.compareAndSet(false, true)) {
      forwardToFlow(frameChannel, frameFlow)
      forwardToFlow(errorChannel, errorFlow)
    }
    else {
      LOG.warn(name + decode(-1216892932, -1216889064, 131338883033772L))
    }
  }

  /**
   * Receives the next incoming frame from the read loop, skipping control messages.
   */
  @Throws(ProtocolException::class)
  override suspend fun readFrame(): IncomingFrame {
    // readFrame needs startReading to have run and close() not yet; after close the forwarder
    // consumes the same channel.
    check(isStarted()) { decode(-1951141224, 1951145628, 440430475211L) }
    check(!isClosed()) { decode(-1951141223, -1951144294, 440430475211L) }
    // Suspends until the read loop delivers a frame; once the loop's finally closes the channel,
    // receive throws instead.
    val frame = frameChannel.channel.receive()
    if (frame is IncomingFrame) {
      if (LOG.isTraceEnabled) {
        LOG.trace(name + decode(-1951141218, -1951154434, 440430475211L) + frame)
      }
      return frame
    }
    if (frame is ControlMessage) {
      // Control messages are dropped by reading again, one level of recursion per consecutive
      // control message.
      return readFrame()
    }
    throw ProtocolException(IncomingFrame::class.java, frame)
  }


  override fun startReading() {
    LOG.debug { name + decode(-477557996, 477558510, 31816640187971L) }
    // This check runs before the started flag is set, so a failed call leaves a later call free to
    // start the loop.
    check(channel.isOpen) { name + decode(-477557995, 477546991, 31816640187971L) + channel }
    if (!started.compareAndSet(false, true)) {
      LOG.info(name + decode(-477557990, -477555574, 31816640187971L))
      return
    }
    // Runs on the IO dispatcher because channel reads block; the loop ends on a null from
    // readRawFrame, on cancellation of the lifetime, or on the first error.
    lifetime.launch(Dispatchers.IO) {
      try {
        while (true) {
          val frame = readRawFrame() ?: break
          sendFrame(frame)
        }
      }
      catch (e: CancellationException) {
        // Cancellation is not reported as a connection error.
        throw e
      }
      catch (e: Throwable) {
        // Failed size checks, short reads and codec failures all arrive here, so at most one error
        // is reported per read loop.
        sendError(e)
      }
      finally {
        // Closing both channels wakes any readFrame waiter and lets the forwarders finish after
        // draining.
        frameChannel.channel.close()
        errorChannel.channel.close()
      }
    }
  }

  override fun subscribeFrames(lifetime: Lifetime, filter: (Frame) -> Boolean, handler: (Frame) -> Unit) {
    collectFlow(lifetime, frameFlow, filter, handler)
  }

  override fun subscribeErrors(lifetime: Lifetime, handler: (Throwable) -> Unit) {
    collectFlow(lifetime, errorFlow, handler = handler)
  }

  // Frame layout: a size header followed by the payload.
  override fun writeFrame(frame: Frame) {
    val userData = frame.currentUserData

    // Rewinding keeps the limit, so the whole buffer from index 0 to its limit is sent no matter
    // how much was read before.
    userData.rewind()

    val payloadSize = userData.remaining()

    // A 100-byte payload gives 104 bytes and uses the shared buffer; 65532 bytes fill it exactly,
    // and 65533 give 65537, which forces a fresh allocation.
    val frameSizeWithHeader = HEADER_SIZE + payloadSize

    if (LOG.isTraceEnabled) {
      LOG.trace(name + decode(-688918506, 688930517, 107931839214942L) + payloadSize +
                decode(-688918507, 688926059, 107931839214942L))
    }

    val framePayloadBuffer = if (frameSizeWithHeader > BUFFER_SIZE) {
      ByteBuffer.allocate(frameSizeWithHeader)
    }
    else {
      // The slice starts at index 0 because the thread-local buffer's own position is never moved;
      // the limit makes rewind and writeAll cover just this frame.
      val sessionBufferSlice = writeBuffers.get().slice()
      sessionBufferSlice.limit(frameSizeWithHeader)
      sessionBufferSlice
    }

    // The header holds the payload size without its own 4 bytes, in ByteBuffer's default
    // big-endian order.
    framePayloadBuffer.putInt(payloadSize)
    // Copying advances userData's position to its limit.
    framePayloadBuffer.put(userData)

    framePayloadBuffer.rewind()

    // On a closed channel the frame is dropped with only a trace message.
    if (channel.isOpen) {
      val success = channel.writeAll(framePayloadBuffer)

      check(success) { name + decode(-688918509, -688933737, 107931839214942L) }
    }
    else {
      if (LOG.isTraceEnabled) {
        LOG.trace(name + decode(-688918508, -688942939, 107931839214942L))
      }
    }
  }

  /**
   * Reads one length-prefixed frame from the input channel.
   * Returns null if the channel is closed or the size header can't be read.
   */
  private fun readRawFrame(): Frame? {
    val key = 115092490867242L
    // Per-thread buffer reused for the header and small frames.
    val sessionBuffer = readBuffers.get()
    sessionBuffer.rewind()

    // The header slice shares storage with sessionBuffer, so the 4 bytes read here are read back
    // by getInt after the rewind.
    val headerBuffer = sessionBuffer.slice()

    headerBuffer.limit(HEADER_SIZE)

    if (!channel.isOpen) {
      LOG.warn(name + decode(252221298, 252234393, key))
      return null
    }

    // A failed header read is treated as end of stream, so the loop stops without reporting an
    // error.
    if (!channel.readAll(headerBuffer)) {
      LOG.warn(name + decode(252221297, 252225120, key))
      return null
    }

    sessionBuffer.rewind()

    val frameSize = sessionBuffer.getInt()

    // A negative size, such as a header with its top bit set, throws IllegalStateException, which
    // the read loop reports as an error.
    check(frameSize >= 0) {
      name + decode(252221296, -252231935, key) + frameSize
    }

    check(frameSize <= MAX_FRAME_SIZE) {
      name + decode(252221303, -252244062, key) + frameSize + decode(252221302, 252235630, key)
    }

    // A payload up to 65536 bytes reuses the session buffer and overwrites the header bytes; for
    // example, 70000 bytes get a new buffer.
    val messageBuffer = if (frameSize <= BUFFER_SIZE) {
      sessionBuffer.rewind()
      sessionBuffer
    }
    else {
      ByteBuffer.allocate(frameSize)
    }

    val slice = messageBuffer.slice()

    slice.limit(frameSize)

    // A payload shorter than the header announced throws IllegalStateException.
    check(channel.readAll(slice)) {
      name + decode(252221300, 252216571, key) + frameSize
    }

    messageBuffer.rewind()

    // Decode into an actual message object.
    val frame = messageBuffer.slice().also { it.limit(frameSize) }.let { FrameCodec.decode(it) }

    if (LOG.isTraceEnabled) {
      LOG.trace(name + decode(252221259, 252227756, key) + frame)
    }

    return frame
  }

  internal suspend fun sendFrame(frame: Frame) {
    sendToChannel(frameChannel, frame)
  }

  internal suspend fun sendError(e: Throwable) {
    sendToChannel(errorChannel, e)
  }

  private suspend fun <T> sendToChannel(target: NamedChannel<T>, entry: T) {
    if (LOG.isTraceEnabled) {
      LOG.trace(name + decode(635767514, -635793484, 129468129955770L) + target.name +
                decode(635767513, -635772842, 129468129955770L) + entry)
    }
    // Sending to an unlimited channel does not suspend for capacity, but it throws once the
    // channel is closed.
    target.channel.send(entry)
  }

  /**
   * Each subscription collects on the IO dispatcher until its own lifetime ends; the filter is
   * checked before the handler runs. The shared flow has no replay, so a subscriber sees only
   * entries emitted after it starts collecting.
   */
  private fun <T> collectFlow(lifetime: Lifetime,
                              flow: NamedFlow<T>,
                              filter: (T) -> Boolean = { true },
                              handler: (T) -> Unit) {
    LOG.debug { decode(1381222074, -1381206563, 113543136642008L) + flow.name }

    // Subscribing after close only warns; the subscription still starts.
    if (isClosed()) {
      LOG.warn(name + decode(1381222077, -1381234240, 113543136642008L))
    }

    lifetime.launch(Dispatchers.IO) {
      flow.flow.collect { if (filter(it)) handler(it) }
    }
  }

  private fun <T> forwardToFlow(source: NamedChannel<T>, target: NamedFlow<T>) {
    lifetime.launch(Dispatchers.IO) {
      // Entries are forwarded in channel order. emit waits until every current collector has taken
      // the entry, and an entry emitted with no collector is lost.
      for (entry in source.channel) {
        target.flow.emit(entry)
      }
    }
  }

  companion object {
    /**
     * decode indexes this table with the low byte of a stored string's first char, and subtracts
     * the value from both starting key bytes.
     */
    private val SUBSTITUTION: IntArray = intArrayOf(
      208, 136, 16, 195, 143, 179, 33, 151, 97, 209, 105, 242, 255, 84, 114, 6,
      212, 29, 218, 150, 57, 159, 226, 189, 185, 191, 55, 75, 113, 67, 90, 149,
      163, 22, 31, 47, 244, 89, 74, 99, 11, 14, 46, 116, 251, 243, 2, 124,
      254, 71, 165, 153, 98, 177, 240, 202, 219, 63, 181, 92, 27, 249, 198, 100,
      224, 41, 9, 215, 186, 168, 119, 227, 194, 3, 106, 118, 15, 207, 144, 188,
      54, 125, 43, 237, 45, 103, 83, 64, 142, 80, 250, 35, 7, 170, 49, 235,
      228, 50, 4, 115, 23, 107, 213, 32, 129, 223, 178, 140, 109, 211, 203, 238,
      204, 154, 197, 79, 141, 120, 77, 171, 180, 176, 246, 169, 247, 241, 148, 58,
      232, 122, 12, 174, 217, 26, 65, 91, 88, 102, 24, 123, 127, 95, 220, 152,
      229, 222, 25, 190, 72, 108, 128, 121, 42, 60, 38, 252, 62, 135, 162, 245,
      145, 164, 130, 236, 156, 94, 52, 201, 0, 44, 21, 87, 17, 196, 225, 5,
      112, 53, 160, 234, 175, 13, 20, 200, 37, 184, 214, 233, 117, 206, 51, 36,
      19, 182, 131, 158, 30, 146, 48, 167, 73, 173, 161, 134, 40, 126, 248, 192,
      76, 172, 193, 59, 157, 216, 39, 93, 139, 147, 56, 205, 8, 28, 82, 199,
      66, 85, 101, 10, 70, 133, 61, 104, 137, 187, 68, 78, 138, 221, 210, 166,
      1, 111, 69, 239, 110, 86, 18, 231, 132, 34, 155, 183, 81, 253, 96, 230,
    )

    // Strings are stored encrypted and decoded lazily by [decode].
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(40).also { table ->
      val next = unpackStrings("", 8, 87, table, 0)
      unpackStrings("", 42, 21, table, next)
    }

    /**
     * Caches decode results by slot; concurrent first calls for a slot compute and store equal
     * strings.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(40)

    private val LOG = Logger.getInstance(ByteChannelConnection::class.java)
    internal val log: Logger get() = LOG

    private const val BUFFER_SIZE: Int = 65536

    // 4 bytes for integer.
    private const val HEADER_SIZE: Int = Int.SIZE_BYTES

    private const val MAX_FRAME_SIZE: Int = 300_000_000

    private const val INITIAL_OFFSET: Int = 0

    /**
     * A single readRawFrame call never suspends, so it uses one thread's buffer from start to
     * finish.
     */
    private val readBuffers: ThreadLocal<ByteBuffer> = ThreadLocal.withInitial { ByteBuffer.allocate(BUFFER_SIZE) }

    private val writeBuffers: ThreadLocal<ByteBuffer> = ThreadLocal.withInitial { ByteBuffer.allocate(BUFFER_SIZE) }

    /**
     * Splits [packed] into length-prefixed segments, unmasks each one and stores it in [table] from [start].
     * Returns the next free slot.
     */
    private fun unpackStrings(packed: String, firstLength: Int, salt: Int, table: Array<String?>, start: Int): Int {
      // The first segment has length firstLength. Each later segment is preceded by one char that
      // gives its length. Every char is XORed with salt XOR a mask that cycles through seven
      // values by position within the segment.
      var slot = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          val mask = when (i % 7) {
            0 -> 106
            1 -> 91
            2 -> 125
            3 -> 42
            4 -> 33
            5 -> 86
            else -> 50
          }
          chars[i] = (chars[i].code xor (salt xor mask)).toChar()
        }
        table[slot++] = String(chars).intern()
        position += length
        if (position >= packed.length) {
          return slot
        }
        length = packed[position].code
        position++
      }
    }

    /**
     * The slot comes from index XOR the low 32 bits of key XOR 0x4541, kept to 16 bits, and a
     * cached result is returned at once. Otherwise the even and odd positions each get a key byte
     * taken from seed XOR key, minus the table value, wrapped into 0..255; a low byte of 20 with a
     * table value of 50 gives -30, then 226. After each char is decoded, its key is rotated right
     * by 3 within 8 bits and XORed with that char.
     */
    private fun decode(index: Int, seed: Int, key: Long): String {
      val k = key.toInt()
      val slot = (index xor k xor 0x4541) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor k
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
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
