/*
 * Wraps a byte channel so that a write returns as soon as the caller's bytes are copied into a
 * queue, while a dedicated daemon thread drains that queue and hands the batches to the wrapped
 * channel as gathering writes. The write path and the flush thread share the pending queue and a
 * failure slot; once the flush thread stores a failure, the next write that finds the channel open
 * and the lifetime alive rethrows it. Reads, isOpen and close go straight to the wrapped channel.
 * The flush thread starts in the constructor and is stopped on lifetime termination by a pool task
 * that joins it, interrupts it and joins again.
 */
package com.intellij.platform.split.connection.buffering

import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.platform.util.copyRemaining
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.intellij.platform.split.connection.socket.Connection2
import tlschannel.NeedsWriteException
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.text.contains
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * T must be both a ByteChannel and a GatheringByteChannel so the flush thread can write an array
 * of buffers in one call; flushTimeout is the pause after each wakeup during which further writes
 * can pile up into the same batch.
 */
class QueuedWriteChannel<T>(
  private val lifetime: Lifetime,
  private val channelName: String,
  private val channel: T,
  private val flushTimeout: Duration,
) : Connection2, ByteChannel where T : ByteChannel, T : GatheringByteChannel {
  /**
   * Unbounded queue, so put in write does not wait for the flush thread; each element is a private
   * copy of the caller's bytes.
   */
  private val pending: BlockingQueue<ByteBuffer> = LinkedBlockingQueue()
  /**
   * Holds the first failure passed on by passError; it is never cleared, and both the flush loop
   * and write check it.
   */
  private val failure: AtomicReference<Throwable> = AtomicReference()

  private fun runFlushLoop(writeChannel: QueuedWriteChannel<*>) {
    with (writeChannel) {
      // Long.toInt keeps the low 32 bits; the result is only passed as the base argument of
      // decodeString.
      val key = 72107162517996L.toInt()
      LOG.debug(decodeString(1043420946, 1043426382, key) + channelName + decodeString(1043420957, -1043411706, key))

      try {
        // Ends only when a failure is stored or the thread is interrupted; poll and sleep below
        // throw InterruptedException on interrupt, which lands in the first catch.
        while (failure.get() == null && !Thread.currentThread().isInterrupted) {
          if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(1043420956, -1043405402, key))
          // wait for the next request or timeout
          val firstElement = pending.poll(1000, TimeUnit.MILLISECONDS)

          if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(1043420959, -1043420651, key) + pending.size)
          // Runs even when poll timed out with null, so an idle loop turns over roughly every
          // second plus flushTimeout; with a 5 ms timeout, writes arriving within 5 ms of the
          // first one go out in one batch.
          Thread.sleep(flushTimeout.toLong(DurationUnit.MILLISECONDS))
          // flush
          flushQueued(firstElement)

          // Keeps draining without sleeping while writes keep arriving, so a burst is sent back to
          // back.
          while (!pending.isEmpty() && failure.get() == null) {
            flushQueued()
          }
        }
      } catch (e: InterruptedException) {
        // Interruption from joinFlushThread ends the loop quietly, while any other throwable is
        // logged as an error; neither path touches failure.
        if (LOG.isDebugEnabled()) LOG.debug(name + decodeString(1043420958, -1043421037, key), null)
      } catch (t: Throwable) {
        LOG.error(name + decodeString(1043420953, 1043422349, key) + t.message, t)
      }
      if (LOG.isDebugEnabled()) LOG.debug(name + decodeString(1043420952, -1043403550, key), null)
    }
  }

  /**
   * Gathers firstElement plus everything queued at this moment; with nothing to send it returns
   * without any I/O.
   */
  private fun flushQueued(firstElement: ByteBuffer? = null) {
    val key = 9778108778263L.toInt()
    val buffers = arrayListOf<ByteBuffer>()
    if (firstElement != null) {
      buffers += firstElement
    }

    pending.drainTo(buffers)
    if (buffers.isEmpty()) return

    try {
      val array = buffers.toTypedArray()
      if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(1531761136, -1531740963, key) + buffers.sumOf { it.remaining() } + decodeString(1531761137, -1531762252, key))
      // A gathering write may write only part of the bytes; reusing the same array works because
      // write advances each buffer's position and later calls continue where it stopped.
      while (buffers.any { it.hasRemaining() }) {
        this.channel.write(array)
      }
    } catch (e: ClosedByInterruptException) {
      // Closure, interruption and NeedsWriteException are only recorded, so failure stays empty
      // and write keeps accepting bytes until it sees the channel closed.
      recordError(e, buffers)
    } catch (e: InterruptedException) {
      recordError(e, buffers)
    } catch (e: ClosedChannelException) {
      recordError(e, buffers)
    } catch (e: NeedsWriteException) {
      recordError(e, buffers)
    } catch (t: Throwable) {
      // Any other throwable goes through passError first, which may store it as failure, and is
      // then recorded like the cases above.
      passError(t)

      recordError(t, buffers)
    }
  }

  /**
   * Buffers still holding bytes are not put back in the queue; their data is only reported by the
   * second warning, and the wrapped channel is closed if still open.
   */
  private fun recordError(
    t: Throwable,
    buffers: List<ByteBuffer>,
  ) {
    val key = 31010833835555L.toInt()
    LOG.warn(name + decodeString(-1169968933, -1169957015, key), t)
    val pendingData = buffers.any { it.hasRemaining() }
    if (pendingData) {
      LOG.warn(name + decodeString(-1169968936, 1169979610, key))
    }
    if (this.isOpen) {
      LOG.info(name + decodeString(-1169968935, -1169981356, key))
      close()
    }
  }

  private fun passError(t: Throwable) {
    val key = 102177264490913L.toInt()
    // A message containing the given phrase, in any case, is only logged together with the open
    // state; any other error is stored and stops the flush loop.
    if (t.message?.contains(decodeString(7491420, 7495331, key), ignoreCase = true) == true) {
      LOG.warn(name + decodeString(7491421, -7484039, key) + isOpen)
    } else {
      LOG.warn(name + decodeString(7491422, 7499190, key), t)
      // and line below fails all the requests
      this.failure.set(t)
    }
  }

  /**
   * Used as the prefix of every log message from this channel.
   */
  override val name: String = decodeString(533378900, -533391359, 83046954246590L.toInt()) + channelName

  init {
    // Starts at once, so this init must stay after pending, failure and name, which the thread
    // reads; daemon mode keeps it from holding the JVM open, and 10 is Thread.MAX_PRIORITY.
    val flushThread = thread(
      isDaemon = true,
      name = decodeString(533378899, 533391352, 83046954246590L.toInt()) + channelName,
      priority = 10,
    ) {
      runFlushLoop(this)
    }

    // Registers the stop only if the lifetime is still alive at construction.
    lifetime.onTerminationIfAlive {
      stopFlushThread(flushThread)
    }
  }

  private fun stopFlushThread(flushThread: Thread) {
    if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(1352840111, 1352829529, 40925390513494L.toInt()))
    // Runs the join on a pool thread so lifetime termination does not wait up to a second for it.
    AppExecutorUtil.getAppExecutorService().execute {
      joinFlushThread(flushThread, this@QueuedWriteChannel)
    }
  }

  /**
   * The first join succeeds only if the loop already ended through a stored failure; otherwise the
   * interrupt breaks poll or sleep and the second join waits up to 500 ms more.
   */
  private fun joinFlushThread(
    thread: Thread,
    channel: QueuedWriteChannel<*>,
  ) {
    val key = 133255740156289L.toInt()
    val logger = RdDefaultErrorLoggerHolder.getDefaultErrorLogger()
    try {
      // Join the flush thread with timeout.
      thread.join(500)

      // Forcefully interrupt the flush thread with another timeout.
      thread.interrupt()
      thread.join(500)

      if (thread.isAlive()) {
        // The thread didn't terminate after being notified to interrupt.
        LOG.warn(channel.name + decodeString(-84803722, 84835961, key))
      }
    } catch (ex: Throwable) {
      logger.error(decodeString(-84803721, -84826247, key) + "${ex::class.java.name} ${ex.message}", ex)
    }
  }

  override fun isOpen(): Boolean = channel.isOpen

  override fun close() {
    if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(1071466959, -1071454260, 29518238768928L.toInt()))
    channel.close()
  }

  /**
   * Reads bypass the queue entirely.
   */
  override fun read(dst: ByteBuffer): Int = channel.read(dst)

  // protocol: all bytes must be pushed asynchronously
  override fun write(src: ByteBuffer): Int {
    val key = 33820225806287L.toInt()
    // The closed check comes before the failure check, so after recordError has closed the channel
    // a caller gets ClosedChannelException rather than the stored failure.
    if (!isOpen || lifetime.isNotAlive) {
      if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(-1653339857, -1653314189, key) + isOpen + decodeString(-1653339860, -1653316501, key) + lifetime.isAlive)
      throw ClosedChannelException()
    }
    failure.get()?.let {
      if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(-1653339859, -1653341904, key))
      throw it
    }

    // The return value counts bytes queued, not bytes written; a buffer with 100 bytes remaining
    // returns 100 even if the flush later fails, and an empty buffer returns 0 without queuing, so
    // the queue never holds empty buffers.
    val remaining = src.remaining()
    if (remaining > 0) {
      // queue the write bytes
      pending.put(ByteBuffer.wrap(src.copyRemaining()))
    } else return 0
    if (LOG.isTraceEnabled()) LOG.trace(name + decodeString(-1653339862, 1653327446, key) + remaining + decodeString(-1653339861, -1653311366, key))

    return remaining
  }

  companion object {
    // per-position masks used when unpacking the string table
    private val chunkMasks = intArrayOf(100, 56, 60, 126, 31, 60, 21)

    // key shift selected by the first character of a packed string
    private val keyShifts = intArrayOf(
      125, 143, 31, 134, 38, 195, 176, 202, 229, 95,
      206, 149, 28, 91, 118, 129, 105, 132, 172, 219,
      111, 180, 107, 133, 217, 230, 124, 245, 115, 253,
      177, 94, 67, 26, 165, 15, 224, 146, 209, 7,
      22, 101, 83, 175, 190, 76, 33, 47, 70, 64,
      56, 24, 90, 112, 8, 155, 78, 23, 116, 184,
      171, 126, 208, 77, 3, 130, 99, 156, 160, 86,
      98, 114, 58, 55, 9, 196, 215, 14, 198, 46,
      92, 13, 220, 43, 249, 102, 136, 164, 237, 93,
      2, 17, 221, 0, 45, 65, 145, 168, 53, 40,
      194, 181, 201, 182, 228, 187, 225, 223, 66, 213,
      216, 122, 212, 227, 39, 152, 163, 203, 72, 4,
      32, 207, 68, 170, 173, 89, 25, 147, 5, 87,
      74, 69, 97, 148, 85, 250, 6, 10, 29, 158,
      239, 12, 188, 178, 16, 242, 63, 120, 235, 35,
      44, 174, 27, 142, 199, 226, 34, 30, 123, 210,
      236, 84, 51, 109, 113, 60, 141, 73, 205, 193,
      110, 185, 154, 232, 153, 233, 21, 238, 157, 248,
      150, 135, 197, 82, 127, 128, 137, 88, 41, 179,
      20, 218, 234, 161, 169, 139, 42, 75, 211, 131,
      151, 244, 119, 36, 37, 166, 251, 140, 144, 62,
      96, 108, 11, 191, 246, 100, 162, 247, 255, 117,
      50, 79, 183, 240, 57, 18, 59, 1, 138, 104,
      80, 81, 204, 103, 186, 61, 189, 222, 19, 241,
      243, 200, 167, 52, 54, 71, 106, 252, 254, 159,
      48, 214, 121, 49, 231, 192,
    )

    /**
     * Filled once by the companion init with 32 slots.
     */
    private val encodedStrings: Array<String?>
    /**
     * Lazily filled cache of decodeString results, indexed by the same slot.
     */
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(32)
      var count = 0
      var data = ""
      var chunkLength = 8
      var offset = -1
      var mask = 69
      var lastPart = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (mask xor chunkMasks[j % 7])).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < data.length) {
          chunkLength = data[offset].code
          continue
        }
        if (lastPart) break
        data = ""
        chunkLength = '7'.code
        offset = -1
        mask = 21
        lastPart = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(32)
    }

    private fun decodeString(slotKey: Int, mixKey: Int, base: Int): String {
      // The slot is the low 16 bits of slotKey xor base xor a fixed constant and has to fall
      // within the 32 entries.
      val slot = (slotKey xor base xor 0xffff96e9.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = keyShifts[chars[0].code and 0xff]
        val mixed = mixKey xor base
        // Both rolling keys come from mixKey xor base, the even key from its low byte and the odd
        // key from its second byte, minus the shift, wrapped into 0..255; for example 10 minus 30
        // gives -20, which becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each character the key of that parity is rotated right by 3 bits within a byte
            // and mixed with the output character, so every character depends on the earlier ones
            // of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
