/*
 * Starts a remote client's project session as a fixed chain of suspending steps inside one
 * telemetry span. The listener is told the session exists, then message delivery begins, the
 * solution is initialised, services are preloaded, and finally the listener is told the session
 * has started. Listener callbacks and solution init run on the EDT with any modality, and only the
 * callbacks carry the app session's client id. The span and event names come from a companion
 * string table that is unpacked once and decoded on first use.
 */
package com.jetbrains.rdserver.async

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * start is an extension on CoroutineScope so that it can hand that scope to preloadServices.
 */
internal class SessionStarter(
    private val appSession: RemoteAppSessionImpl,
    private val protocolManager: PerClientProtocolExtListenerManager,
    private val projectSessionImpl: RemoteProjectSessionImpl,
    private val solution: Solution,
    private val listener: RemoteClientSessionListener,
    private val lifetimeDefinition: LifetimeDefinition,
) {
    /**
     * Each withContext suspends until its block ends, so no steps overlap. The listener sees
     * created before delivery begins, and sees started only after preloading returns.
     */
    suspend fun CoroutineScope.start() {
        // makeCurrent makes the span the current one inside the block, so tracing in the steps can
        // nest under it.
        TelemetryManager.getTracer(RDCT).spanBuilder(decode(-269912067, 269916566, STRING_SALT)).use { span ->
            span.makeCurrent().use {

                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {

                    listener.onSessionCreated(lifetimeDefinition, projectSessionImpl)
                }

                span.addEvent(decode(-269912071, -269913609, STRING_SALT))
                protocolManager.startDeliveringMessages(projectSessionImpl, solution)

                // Unlike the listener calls, this context adds no client id element.
                withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                    solution.init()
                }

                span.addEvent(decode(-269912069, 269927271, STRING_SALT))

                // this is the receiver scope of start, not a withContext scope, so preloading is
                // tied to the caller's scope.
                projectSessionImpl.preloadServices(this)

                withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {

                    listener.onSessionStarted(lifetimeDefinition, projectSessionImpl, solution)
                }
            }
        }

    }

    private companion object {
        /**
         * Both decode arguments are xored with this, so callers pass values already mixed with it.
         */
        private const val STRING_SALT = -269936702

        // Per-position keys used when unpacking the encoded string table
        private val CHUNK_KEYS = intArrayOf(114, 78, 18, 20, 5, 83, 94)

        // Start key chosen by the first character of an encoded string
        private val START_KEYS = intArrayOf(
            149, 211, 90, 255, 95, 109, 209, 247, 191, 243,
            226, 202, 220, 162, 225, 94, 80, 128, 93, 47,
            16, 166, 217, 249, 12, 208, 30, 131, 124, 175,
            133, 118, 76, 3, 55, 48, 92, 32, 43, 135,
            241, 184, 167, 177, 86, 190, 36, 223, 68, 69,
            147, 237, 104, 181, 66, 89, 49, 46, 73, 233,
            242, 37, 45, 134, 79, 219, 139, 42, 71, 57,
            15, 129, 171, 39, 154, 216, 235, 31, 65, 140,
            10, 178, 81, 136, 59, 142, 168, 206, 107, 203,
            56, 244, 35, 87, 106, 21, 130, 143, 54, 13,
            252, 236, 159, 74, 58, 148, 101, 82, 34, 98,
            6, 163, 126, 254, 201, 67, 29, 227, 210, 188,
            251, 176, 63, 229, 205, 99, 7, 204, 110, 238,
            23, 122, 41, 180, 103, 123, 33, 194, 213, 222,
            198, 117, 44, 189, 114, 183, 83, 113, 102, 195,
            28, 18, 11, 161, 141, 187, 53, 105, 25, 156,
            62, 200, 19, 116, 212, 125, 1, 88, 192, 70,
            120, 228, 240, 22, 218, 199, 50, 152, 84, 91,
            112, 4, 97, 221, 119, 158, 100, 164, 174, 17,
            230, 160, 72, 165, 127, 0, 197, 170, 214, 182,
            232, 250, 193, 5, 2, 14, 26, 234, 8, 77,
            253, 239, 153, 85, 132, 52, 173, 185, 179, 40,
            157, 60, 61, 9, 151, 138, 75, 137, 145, 121,
            196, 248, 186, 215, 24, 169, 38, 64, 115, 51,
            108, 150, 111, 231, 246, 27, 146, 96, 224, 78,
            144, 155, 20, 245, 207, 172,
        )

        /**
         * Filled lazily, with one slot per packedStrings entry at the same index.
         */
        private val decodedStrings = arrayOfNulls<String>(8)
        private val packedStrings: Array<String?>

        init {
            // The second unpack starts at the index the first returned, so both runs fill one
            // array without overlap.
            val strings = arrayOfNulls<String>(8)
            val count = unpack("", '\u001f'.code, 33, strings, 0)
            unpack("", '%'.code, 19, strings, count)
            packedStrings = strings
        }

        // Splits a packed string into length-prefixed chunks and unmasks each one
        private fun unpack(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
            // offset starts at -1, so the increment at the loop top gives 0 for the first chunk
            // and later skips the length character before each chunk.
            var count = start
            var length = firstLength
            var offset = -1
            while (true) {
                offset++
                val chars = packed.substring(offset, offset + length).toCharArray()
                var j = 0
                do {
                    // The mask cycles through the seven CHUNK_KEYS; e.g. position 9 uses key xor
                    // CHUNK_KEYS[2].
                    chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                into[count++] = String(chars).intern()
                offset += length
                // Returns the next free slot so a later call can append.
                if (offset >= packed.length) {
                    return count
                }
                length = packed[offset].code
            }
        }

        // Decodes a table entry once and caches the result
        private fun decode(selector: Int, seed: Int, salt: Int): String {
            // Only the low 16 bits count, and the result must be below 8, the table size.
            val index = (selector xor salt xor 0x603f) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = packedStrings[index]!!.toCharArray()
                // The low byte of the first encoded char picks the start key, which offsets both
                // running keys.
                val startKey = START_KEYS[chars[0].code and 0xff]
                val mixed = seed xor salt
                // The low byte of seed xor salt, minus the start key, is wrapped into 0..255; e.g.
                // 0x34 with start key 0x50 gives 52 - 80 = -28, plus 256 = 228.
                var evenKey = (mixed and 0xff) - startKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - startKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions keep separate running keys. After each char, its key is
                // rotated right three bits within a byte (0x01 becomes 0x20) and xored with the
                // decoded char, so each char depends on earlier ones of the same parity.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Stored so each entry is decoded only once.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
