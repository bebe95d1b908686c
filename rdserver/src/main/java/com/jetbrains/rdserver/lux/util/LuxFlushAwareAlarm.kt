@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.time.Instant
import javax.swing.JRootPane
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Periodically checks whether the adapter keeps flushing the draw operations it collects.
 *
 * Every [flushAwareIntervalMs] ms it looks at how long it has been since the last [notifyFlush] while draw
 * operations have been accumulating. If that is too long, it optionally logs the observable state of the
 * window and its repaint machinery, optionally tries to recover, and optionally forces a flush.
 */
class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.disposable) {

  /** The time of the last flush notification - initialised to the moment of creation. */
  private var lastFlushTime: Instant = Instant.now()

  init {
    if (flushAwareEnabled) {
      schedule(flushAwareFirstFlushDelayMs)
    }
  }

  /** Records the current time as the time of the last flush. */
  fun notifyFlush() {
    lastFlushTime = Instant.now()
  }

  /**
   * One iteration of the inspection loop: if the adapter is bound, has collected draw operations and has not
   * been notified of a flush for longer than the interval, report its state, try to recover and flush as
   * configured. Then schedule the next iteration unless the alarm is disposed.
   */
  private fun inspect() {
    val stringKey = 2904302999980L.toInt()
    val sinceLastFlush = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()
    val collected = adapter.drawOperationsCollected()

    val shouldReport = adapter.isBound
                       && collected > 0
                       && sinceLastFlush > flushAwareIntervalMs

    if (shouldReport) {
      val window = adapter.window
      val rootPane: JRootPane? = (window as RootPaneContainer).rootPane
      val repaintManager: RepaintManager = RepaintManager.currentManager(window)!!

      val managerFieldValue = fieldValue(repaintManager, decodeString(-905085641, -905116215, stringKey))
      val managerFieldClassName = managerFieldValue!!.javaClass.name.split("").last()

      val bufferStrategy = window.bufferStrategy
      val vsyncRequested = SwingUtilities3.isVsyncRequested(window)

      val rootPaneFlag: Boolean? = rootPane?.let {
        fieldValue(it, decodeString(-905085647, 905087134, stringKey)) as? Boolean
      }

      if (flushAwareInformEnabled) {
        val forceFlushInfo = if (flushAwareForceFlush) decodeString(-905085648, 905096123, stringKey) else ""
        logger.warn(
          (decodeString(-905085645, -905093166, stringKey) + sinceLastFlush +
           decodeString(-905085646, 905088846, stringKey) + collected +
           decodeString(-905085635, 905112950, stringKey) + forceFlushInfo +
           decodeString(-905085636, 905099665, stringKey) + managerFieldClassName +
           decodeString(-905085633, 905094949, stringKey) + bufferStrategy +
           decodeString(-905085634, -905093539, stringKey) + vsyncRequested +
           decodeString(-905085639, 905116406, stringKey) + rootPaneFlag +
           decodeString(-905085640, -905108710, stringKey)).trimIndent()
        )
      }

      if (flushAwareAutoRecovery) {
        logger.info(decodeString(-905085637, 905115856, stringKey))
        logger.info(decodeString(-905085638, -905096656, stringKey))

        // Replace the object held by the repaint manager's field unless it already is of the expected class.
        if (managerFieldClassName != decodeString(-905085659, -905088984, stringKey)) {
          logger.info(decodeString(-905085660, 905094167, stringKey))
          val replacement = Class.forName(decodeString(-905085657, -905086739, stringKey))
            .getDeclaredConstructor()
            .apply { setAccessible(true) }
            .newInstance()
          setField(repaintManager, decodeString(-905085658, -905104438, stringKey), replacement)
        }
        logger.info(decodeString(-905085663, -905104088, stringKey))

        if (bufferStrategy == null) {
          logger.info(decodeString(-905085664, -905088271, stringKey))
          window.createBufferStrategy(2)
        }
        logger.info(decodeString(-905085661, 905096945, stringKey))

        if (!vsyncRequested) {
          logger.info(decodeString(-905085662, 905104583, stringKey))
          SwingUtilities3.setVsyncRequested(window, true)
        }
        logger.info(decodeString(-905085651, 905088782, stringKey))

        if (rootPaneFlag == false) {
          logger.info(decodeString(-905085652, -905109580, stringKey))
          setField(rootPane, decodeString(-905085649, 905085537, stringKey), true)
        }
      }

      if (flushAwareForceFlush) {
        adapter.flush()
      }
    }

    if (isDisposed) return
    schedule(flushAwareIntervalMs)
  }

  private fun schedule(delayMillis: Int) {
    addRequest({ inspect() }, delayMillis, ModalityState.any())
  }

  companion object {

    /** Per-position XOR keys used when unpacking the encoded string blocks. */
    private val STRING_BLOCK_KEYS = intArrayOf(34, 80, 64, 23, 60, 124, 33)

    /** Substitution table selected by the first character of an encoded string. */
    private val STRING_SHIFTS = intArrayOf(
      216, 4, 151, 178, 72, 56, 237, 87, 8, 69,
      225, 126, 79, 134, 172, 1, 121, 155, 202, 207,
      76, 196, 104, 109, 47, 252, 234, 150, 187, 185,
      63, 77, 170, 18, 245, 158, 96, 247, 45, 26,
      175, 200, 59, 103, 241, 46, 86, 50, 23, 208,
      139, 67, 168, 213, 15, 144, 156, 253, 3, 228,
      236, 5, 147, 38, 80, 33, 12, 106, 66, 160,
      210, 230, 127, 223, 39, 60, 30, 117, 254, 181,
      44, 74, 240, 232, 7, 123, 161, 143, 92, 176,
      141, 125, 138, 189, 226, 75, 29, 40, 28, 16,
      136, 83, 145, 250, 10, 81, 99, 116, 70, 218,
      9, 191, 42, 93, 11, 193, 148, 97, 192, 113,
      239, 108, 142, 25, 124, 215, 242, 184, 162, 211,
      222, 52, 98, 182, 195, 221, 112, 183, 101, 248,
      255, 167, 201, 51, 71, 177, 224, 35, 111, 0,
      43, 122, 14, 57, 204, 58, 73, 163, 48, 235,
      91, 21, 231, 180, 102, 166, 244, 2, 31, 137,
      78, 13, 55, 107, 17, 90, 203, 105, 209, 135,
      82, 154, 159, 130, 227, 54, 198, 197, 20, 171,
      115, 118, 24, 212, 243, 36, 140, 110, 68, 61,
      94, 85, 49, 84, 214, 164, 251, 41, 246, 219,
      89, 133, 238, 149, 119, 229, 179, 174, 153, 19,
      217, 190, 95, 165, 173, 249, 186, 157, 131, 188,
      120, 65, 199, 220, 205, 206, 233, 169, 146, 27,
      132, 62, 152, 100, 6, 64, 34, 53, 88, 114,
      129, 37, 32, 22, 128, 194
    )

    private val encodedStrings: Array<String?> = unpackStrings()

    private val decodedStrings = arrayOfNulls<String>(40)

    private val FLUSH_AWARE_ENABLED_KEY = decodeString(999257832, 999248762, 8893878030931L.toInt())
    private val FLUSH_AWARE_INFORM_KEY = decodeString(999257833, -999227884, 8893878030931L.toInt())
    private val FLUSH_AWARE_INTERVAL_KEY = decodeString(999257838, 999253171, 8893878030931L.toInt())
    private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decodeString(999257839, 999241396, 8893878030931L.toInt())
    private val FLUSH_AWARE_FORCE_FLUSH_KEY = decodeString(999257836, 999235026, 8893878030931L.toInt())
    private val FLUSH_AWARE_AUTO_RECOVERY = decodeString(999257837, -999242180, 8893878030931L.toInt())

    private val flushAwareEnabled: Boolean =
      System.getProperty(decodeString(999257809, -999251788, 8893878030931L.toInt()))?.toBoolean() ?: true

    private val flushAwareInformEnabled: Boolean =
      System.getProperty(decodeString(999257814, -999249712, 8893878030931L.toInt()))?.toBoolean() ?: true

    private val flushAwareIntervalMs: Int =
      System.getProperty(decodeString(999257815, 999243066, 8893878030931L.toInt()))?.toIntOrNull() ?: 100

    private val flushAwareFirstFlushDelayMs: Int =
      System.getProperty(decodeString(999257812, -999254579, 8893878030931L.toInt()))?.toIntOrNull() ?: 2000

    private val flushAwareForceFlush: Boolean =
      System.getProperty(decodeString(999257813, -999233950, 8893878030931L.toInt()))?.toBoolean() ?: true

    private val flushAwareAutoRecovery: Boolean =
      System.getProperty(decodeString(999257834, 999259204, 8893878030931L.toInt()))?.toBoolean() ?: true

    private val logger: Logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

    /**
     * Reads the member property [name] of [target] through Kotlin reflection, making it accessible first.
     * Returns null when [target] has no such property.
     */
    private fun fieldValue(target: Any, name: String): Any? {
      val property = target.javaClass.kotlin.memberProperties.firstOrNull { it.name == name }
                     ?: return null
      @Suppress("UNCHECKED_CAST")
      val accessor = property as KProperty1<Any, *>
      accessor.isAccessible = true
      return accessor.get(target)
    }

    /** Unpacks the two encoded blocks into the table of 40 encoded strings. */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(40)
      val count = unpackBlock("", 7, 12, strings, 0)
      unpackBlock("", 25, 70, strings, count)
      return strings
    }

    /**
     * Unpacks one block: the first entry has length [firstLength], every further entry is preceded by a
     * character holding its length. Returns the next free slot of [into].
     */
    private fun unpackBlock(block: String, firstLength: Int, mask: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = block.substring(position, position + length).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (mask xor STRING_BLOCK_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        into[count++] = String(chars).intern()
        position += length
        if (position >= block.length) return count
        length = block[position].code
      }
    }

    /** Decodes and caches the encoded string selected by [id] and [seed], using [key] for the stream. */
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      val index = (id xor seed xor 0xffffa499L.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val shift = STRING_SHIFTS[chars[0].code and 0xff]
        val mixed = key xor seed
        var even = (mixed and 0xff) - shift
        if (even < 0) {
          even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
          odd += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
