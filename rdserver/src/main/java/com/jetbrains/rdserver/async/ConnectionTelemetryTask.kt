/*
 * Runs one connection attempt under a telemetry span. A marker span is started and ended at once,
 * then a main span wraps a connect call bounded by the configured timeout. A connection that
 * arrives is passed to the handler together with the EDT scheduler and the preferEdt flag, while a
 * timeout is only logged as a warning. Span names and log text come from decodeString, which
 * unmasks strings packed when the class initializes and caches each decoded slot.
 */
package com.jetbrains.rdserver.async

import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.split.connection.D.g.g.ConnectionModel
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.d.d.ConnectionAttemptSettings
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import kotlin.time.Duration

internal class ConnectionTelemetryTask(
    private val parentLifetime: Lifetime,
    private val transport: TransportType,
    private val name: String,
    private val handler: ConnectionHandler,
    private val preferEdt: Boolean,
    private val connectionModel: ConnectionModel
) {

    /**
     * Each call opens its own spans and nested lifetime. Cancellation is rethrown without touching
     * the span status, other throwables mark it ERROR, and the finally block ends the main span on
     * every path.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit  {
        // Only toInt() of this value is used, which keeps its low 32 bits; that int is the key for
        // every decodeString call in this method.
        val seedKey = 28841629864704L
        val tracer = TelemetryManager.getTracer(RDCT)
        val spanName = decodeString(-924470749, -924457017, seedKey.toInt())
        // This span is ended right after it starts, so it records only a named marker and is not
        // the parent of the work below.
        tracer.spanBuilder(spanName + decodeString(-924470750, 924474866, seedKey.toInt())).startSpan().end()

        val span = tracer.spanBuilder(spanName).startSpan()
        try {
            // makeCurrent makes the span the active context during the attempt; use closes that
            // scope before finally ends the span.
            span.makeCurrent().use {
                val nestedLifetime = parentLifetime.createNested()
                val timeout: Duration = ConnectionAttemptSettings.Current.get().timeout()
                // withTimeoutOrNull cancels connect when the timeout elapses and yields null
                // instead of throwing.
                val connection = withTimeoutOrNull(timeout) {
                    connectionModel.connect(nestedLifetime)
                }
                // A timeout only logs a warning, so invoke returns normally and the span keeps its
                // default status.
                if (connection == null) {
                    getLogger().warn(
                        decodeString(-924470745, 924454353, seedKey.toInt()) + transport +
                            decodeString(-924470746, -924460990, seedKey.toInt()) + name +
                            decodeString(-924470747, 924476829, seedKey.toInt())
                    )
                } else {
                    // The handler receives parentLifetime, not the nested lifetime used for
                    // connect.
                    handler.handleConnection(parentLifetime, connection, EdtScheduler, preferEdt)
                }
            }
        } catch (err: CancellationException) {
            // Cancellation is not reported as a span error
            throw err
        } catch (err: Throwable) {
            // The status is set before the rethrow so that the span ended in finally carries it.
            span.setStatus(StatusCode.ERROR)
            throw err
        } finally {
            span.end()
        }
    }

    companion object {
        private val encodedStrings: Array<String?>

        private val decodedStrings: Array<String?>

        /**
         * unpackChunks picks a mask by character position modulo 7, so index 8 uses the mask at
         * index 1.
         */
        private val chunkMasks = intArrayOf(19, 4, 48, 19, 43, 29, 23)

        /**
         * This table has 256 entries and is indexed by the low byte of an encoded string's first
         * character.
         */
        private val shiftTable = intArrayOf(
            43, 254, 239, 91, 60, 67, 174, 242, 104, 216,
            4, 19, 155, 199, 177, 150, 205, 222, 39, 101,
            126, 73, 27, 46, 211, 31, 250, 2, 182, 160,
            162, 82, 22, 249, 48, 214, 21, 51, 18, 202,
            203, 169, 68, 139, 81, 10, 252, 209, 179, 166,
            158, 96, 99, 37, 212, 117, 84, 59, 129, 173,
            161, 206, 64, 35, 172, 185, 45, 77, 240, 30,
            200, 171, 78, 79, 13, 110, 195, 247, 243, 251,
            9, 98, 69, 141, 42, 50, 71, 146, 235, 120,
            231, 53, 85, 168, 88, 49, 244, 154, 208, 122,
            97, 219, 93, 41, 16, 217, 90, 116, 6, 107,
            125, 175, 253, 153, 245, 223, 63, 196, 165, 218,
            52, 145, 188, 159, 163, 190, 197, 72, 66, 220,
            229, 123, 75, 194, 29, 156, 114, 147, 137, 112,
            54, 131, 170, 14, 238, 227, 25, 80, 135, 224,
            94, 181, 100, 241, 124, 138, 183, 0, 221, 36,
            106, 233, 58, 225, 12, 157, 86, 47, 102, 152,
            74, 130, 38, 193, 207, 28, 61, 118, 113, 167,
            237, 178, 144, 176, 248, 115, 103, 255, 204, 151,
            105, 127, 40, 24, 95, 198, 65, 8, 89, 186,
            180, 215, 132, 133, 44, 119, 136, 230, 164, 76,
            140, 87, 111, 17, 236, 134, 1, 228, 148, 7,
            23, 187, 142, 192, 20, 246, 201, 33, 70, 210,
            3, 11, 213, 92, 184, 121, 55, 32, 56, 62,
            149, 57, 189, 226, 109, 232, 83, 15, 34, 234,
            191, 26, 108, 128, 5, 143
        )

        init {
            val strings = arrayOfNulls<String>(8)
            var count = 0
            // The count returned by the first call is the starting slot for the second, so both
            // blobs fill consecutive slots of the 8-entry array.
            count = unpackChunks("", 33, 75, strings, count)
            unpackChunks("", 20, 87, strings, count)
            encodedStrings = strings
            decodedStrings = arrayOfNulls(8)
        }

        /**
         * Splits a length-prefixed blob into chunks, unmasks each one and stores it from [start] on.
         * Returns the next free index of [target].
         */
        private fun unpackChunks(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            // pos starts at -1 so that the increment lands on 0. Each later increment skips the
            // length character. For example, with lengths 3 and 2 the chunks are 0..2 and 4..5,
            // and the loop returns at pos 6.
            var pos = -1
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + length).toCharArray()
                var j = 0
                // The do-while reads chars[0] before checking the size, so each chunk must be
                // non-empty.
                do {
                    chars[j] = (chars[j].code xor (key xor chunkMasks[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                target[count++] = String(chars).intern()
                pos += length
                if (pos >= blob.length) {
                    return count
                }
                length = blob[pos].code
            }
        }

        /**
         * Decodes the string stored at the slot selected by [index] and [key], caching the result.
         */
        private fun decodeString(index: Int, seed: Int, key: Int): String {
            // The slot is the low 16 bits of index xor key xor a constant, and it must fall within
            // 0..7 to index the arrays.
            val slot = (index xor key xor 0xffffe123.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val shift = shiftTable[chars[0].code and 0xff]
                val mixed = seed xor key
                // Even and odd positions start from different keys: the low byte and the second
                // byte of seed xor key, each reduced by shift and wrapped into 0..255. A low byte
                // of 10 with shift 43 gives 223.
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
                        // The key is rotated right by 3 within 8 bits and then xored with the
                        // decoded character, so each character depends on the earlier ones of the
                        // same parity. For example, 1 becomes 32 before that xor.
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Caching means each slot is decoded once, and later calls return the stored
                // interned string.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }


}
