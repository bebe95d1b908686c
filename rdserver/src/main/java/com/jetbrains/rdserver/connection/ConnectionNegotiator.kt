/*
 * Coordinates one or more wires that attach for the same client and turns a single connection
 * decision into a result for each of them. Each call to attach records the wire, lets the first
 * wire that passes canBeUsedInSolution become selectedWire, and on the first call hands
 * stateFuture to the handler for confirmation. When stateFuture completes, resultFuture gets the
 * chosen wire and state, either at once or after waiting up to two seconds for a suitable wire,
 * with the first attached wire as the fallback. Every attach future is derived from resultFuture,
 * and the lifetime ends, removing this negotiator from the handler, when no wire is chosen or the
 * chosen transport's status leaves K and E.
 */
package com.jetbrains.rdserver.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.D.E
import com.intellij.platform.split.connection.D.K
import com.intellij.platform.split.connection.D.Wire
import com.intellij.platform.split.connection.D.WireAttachResult
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.async.ConnectionHandler
import com.jetbrains.rdserver.async.ServerLogSource
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

class ConnectionNegotiator(val handler: ConnectionHandler, val info: ServerLogSource, private val willNegotiate: Boolean) {
    companion object {
        // Encoded string table and the cache of already decoded entries
        private val encryptedStrings: Array<String?>
        /**
         * Cache for decryptString, filled lazily with one interned string per slot and indexed
         * like encryptedStrings.
         */
        private val decryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(22)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var segmentLength = 17
            var position = -1
            var key = 22
            var lastBlob = false
            // Each segment is prefixed by its length; the second blob uses another key
            while (true) {
                position++
                val chars = blob.substring(position, position + segmentLength).toCharArray()
                var index = 0
                // The mask cycles every seven characters and is combined with the current blob's
                // key, so the same character decodes differently depending on its position and its
                // blob.
                do {
                    val mask = when (index % 7) {
                        0 -> 29
                        1 -> 77
                        2 -> 117
                        3 -> 58
                        4 -> 21
                        5 -> 55
                        else -> 120
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += segmentLength
                if (position < blobLength) {
                    segmentLength = blob[position].code
                    continue
                }
                if (lastBlob) break
                blob = ""
                blobLength = blob.length
                segmentLength = 36
                position = -1
                key = 102
                lastBlob = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(22)
        }

        private val log = Logger.getInstance(ConnectionNegotiator::class.java)

        /**
         * Picks a slot from id, seed and a constant, keeping 16 bits, so the result must fall
         * below 22 or the array access throws. On a cache miss, the entry's first character
         * selects a shift from the table, and the two low bytes of key xor seed minus that shift
         * seed the even and odd rolling keys. For example, a low byte of 10 with a shift of 30
         * gives -20, which wraps to 236.
         */
        private fun decryptString(id: Int, key: Int, seed: Int): String {
            val index = (id xor seed xor 0x49f7) and 0xffff
            var value = decryptedStrings[index]
            if (value == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val shift = when (chars[0].code and 0xff) {
                    0 -> 93; 1 -> 87; 2 -> 137; 3 -> 23; 4 -> 98; 5 -> 51; 6 -> 180; 7 -> 205
                    8 -> 95; 9 -> 72; 10 -> 5; 11 -> 82; 12 -> 244; 13 -> 255; 14 -> 225; 15 -> 37
                    16 -> 70; 17 -> 141; 18 -> 252; 19 -> 65; 20 -> 235; 21 -> 168; 22 -> 156; 23 -> 22
                    24 -> 116; 25 -> 18; 26 -> 150; 27 -> 201; 28 -> 163; 29 -> 112; 30 -> 142; 31 -> 44
                    32 -> 81; 33 -> 245; 34 -> 21; 35 -> 31; 36 -> 25; 37 -> 161; 38 -> 224; 39 -> 177
                    40 -> 45; 41 -> 167; 42 -> 102; 43 -> 172; 44 -> 138; 45 -> 139; 46 -> 113; 47 -> 101
                    48 -> 52; 49 -> 253; 50 -> 135; 51 -> 145; 52 -> 90; 53 -> 236; 54 -> 164; 55 -> 203
                    56 -> 123; 57 -> 242; 58 -> 40; 59 -> 218; 60 -> 178; 61 -> 34; 62 -> 153; 63 -> 154
                    64 -> 228; 65 -> 204; 66 -> 83; 67 -> 99; 68 -> 234; 69 -> 182; 70 -> 149; 71 -> 217
                    72 -> 227; 73 -> 243; 74 -> 62; 75 -> 59; 76 -> 8; 77 -> 189; 78 -> 0; 79 -> 1
                    80 -> 208; 81 -> 104; 82 -> 47; 83 -> 176; 84 -> 57; 85 -> 48; 86 -> 173; 87 -> 12
                    88 -> 46; 89 -> 127; 90 -> 24; 91 -> 212; 92 -> 63; 93 -> 213; 94 -> 130; 95 -> 6
                    96 -> 7; 97 -> 30; 98 -> 239; 99 -> 61; 100 -> 60; 101 -> 43; 102 -> 134; 103 -> 169
                    104 -> 131; 105 -> 120; 106 -> 175; 107 -> 32; 108 -> 58; 109 -> 69; 110 -> 192; 111 -> 219
                    112 -> 214; 113 -> 185; 114 -> 100; 115 -> 9; 116 -> 188; 117 -> 54; 118 -> 110; 119 -> 241
                    120 -> 128; 121 -> 68; 122 -> 226; 123 -> 118; 124 -> 170; 125 -> 78; 126 -> 79; 127 -> 166
                    128 -> 15; 129 -> 187; 130 -> 247; 131 -> 94; 132 -> 151; 133 -> 254; 134 -> 124; 135 -> 117
                    136 -> 26; 137 -> 55; 138 -> 222; 139 -> 159; 140 -> 210; 141 -> 105; 142 -> 146; 143 -> 196
                    144 -> 220; 145 -> 162; 146 -> 248; 147 -> 97; 148 -> 221; 149 -> 20; 150 -> 107; 151 -> 126
                    152 -> 91; 153 -> 174; 154 -> 77; 155 -> 183; 156 -> 199; 157 -> 119; 158 -> 206; 159 -> 114
                    160 -> 11; 161 -> 181; 162 -> 73; 163 -> 190; 164 -> 115; 165 -> 109; 166 -> 251; 167 -> 132
                    168 -> 42; 169 -> 92; 170 -> 148; 171 -> 160; 172 -> 86; 173 -> 158; 174 -> 202; 175 -> 28
                    176 -> 106; 177 -> 230; 178 -> 231; 179 -> 238; 180 -> 36; 181 -> 237; 182 -> 108; 183 -> 10
                    184 -> 111; 185 -> 246; 186 -> 39; 187 -> 41; 188 -> 67; 189 -> 2; 190 -> 4; 191 -> 64
                    192 -> 171; 193 -> 223; 194 -> 194; 195 -> 76; 196 -> 38; 197 -> 33; 198 -> 19; 199 -> 84
                    200 -> 17; 201 -> 193; 202 -> 96; 203 -> 147; 204 -> 49; 205 -> 200; 206 -> 155; 207 -> 74
                    208 -> 27; 209 -> 209; 210 -> 121; 211 -> 240; 212 -> 122; 213 -> 211; 214 -> 152; 215 -> 125
                    216 -> 249; 217 -> 250; 218 -> 133; 219 -> 75; 220 -> 56; 221 -> 35; 222 -> 229; 223 -> 165
                    224 -> 216; 225 -> 50; 226 -> 16; 227 -> 66; 228 -> 129; 229 -> 89; 230 -> 85; 231 -> 184
                    232 -> 29; 233 -> 53; 234 -> 232; 235 -> 14; 236 -> 103; 237 -> 88; 238 -> 215; 239 -> 157
                    240 -> 144; 241 -> 179; 242 -> 197; 243 -> 71; 244 -> 198; 245 -> 136; 246 -> 191; 247 -> 186
                    248 -> 13; 249 -> 207; 250 -> 80; 251 -> 143; 252 -> 3; 253 -> 233; 254 -> 140
                    else -> 195
                }
                val mixed = key xor seed
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate rolling keys
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        // The key rotates right by three bits inside one byte and is then mixed
                        // with the character just decoded, so every position depends on all
                        // earlier positions of the same parity. For example, a key of 1 becomes 32
                        // before the xor.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                value = String(chars).intern()
                decryptedStrings[index] = value
            }
            return value
        }
    }

    val name: String = info.name
    val endpoint: String = info.endpoint

    /**
     * Termination removes this negotiator from the handler, and the lifetime also bounds the
     * transport status subscription made in init.
     */
    private val lifetime = LifetimeDefinition()

    /**
     * Handed to the handler by askForConfirmation. Its completion is the only thing that starts
     * the selection of a result.
     */
    private val stateFuture = CompletableFuture<ConnectionState>()
    /**
     * Holds the chosen wire, which is null for DECLINED and GUEST_LIMIT_REACHED, together with the
     * state. The first completion wins, and every attach call maps its own outcome from this pair.
     */
    private val resultFuture = CompletableFuture<Pair<Wire?, ConnectionState>>()
    /**
     * Every attached wire, including unsuitable ones, kept as fallback candidates. The list's
     * monitor also guards the check-and-set of selectedWire.
     */
    private val wires = ArrayList<Wire>()
    /**
     * Ensures that only one confirmation request is made, even when several wires attach
     * concurrently.
     */
    private val confirmationSent = AtomicBoolean()
    /**
     * The first wire that passed canBeUsedInSolution. It is volatile because the state callback
     * and onStateReceived read it without holding the lock.
     */
    @Volatile private var selectedWire: Wire? = null

    init {
        // The callback runs once the state arrives, whether before or after any attach call.
        stateFuture.thenAccept { state ->
            when (state) {
                // These states need no wire, so the result is completed right away
                ConnectionState.DECLINED, ConnectionState.GUEST_LIMIT_REACHED -> resultFuture.complete(null to state)
                else -> if (selectedWire == null) {
                    // Give a suitable wire some time to attach before falling back to the first one
                    delayFuture(Duration.ofSeconds(2)).thenAccept { onStateReceived(state!!) }
                } else {
                    // A suitable wire is already known, so there is no reason to wait.
                    onStateReceived(state!!)
                }
            }
        }
        // Ends the negotiator's registration with the handler.
        lifetime.onTermination {
            val seed = 26734851190721L.toInt()
            log.debug { decryptString(-1320268110 + 22406, 1320268110 - 26362, seed) + name + decryptString(-1320268110 + 22407, 1320268110 - 19075, seed) }
            handler.removeNegotiator(this)
        }
        // With a chosen wire, the negotiator stays alive while its transport status is K or E and
        // ends on any other status. Without a wire or without a transport, the negotiator ends
        // immediately.
        resultFuture.handle { (wire, _), _ ->
            wire?.transport()?.advise(lifetime.lifetime) { status ->
                if (status != K && status != E) {
                    lifetime.terminate()
                }
            } ?: lifetime.terminate()
        }
    }

    fun close() {
        // Ending the lifetime early also removes this negotiator from the handler through the
        // termination callback.
        lifetime.terminate()
    }

    private fun onStateReceived(state: ConnectionState) {
        // This can be reached twice, from attach and from the delayed callback, so later calls do
        // nothing.
        if (resultFuture.isDone) return
        // Falls back to the earliest attached wire. first() would throw if the list were empty.
        val wire = selectedWire ?: synchronized(wires) { wires.first() }
        val seed = 104173783487254L.toInt()
        log.debug { decryptString(-648272220 + 13375, -648272220 + 6697, seed) + wire.transport() + decryptString(-648272220 + 13374, -648272220 + 3907, seed) + name }
        // Completing the future drives both the lifetime handling in init and every pending attach
        // result.
        resultFuture.complete(wire to state)
    }

    private fun askForConfirmation(source: ServerLogSource, wire: Wire) {
        // Only the first caller's source and wire are passed to the handler. Later attach calls
        // just wait on the same stateFuture.
        if (confirmationSent.compareAndSet(false, true)) {
            handler.askForConfirmationIfNeeded(name, source, wire, stateFuture)
        }
    }

    /**
     * A wire without a transport, or with a transport that has no client description, is never
     * selected.
     */
    private fun Wire.canBeUsedInSolution(): Boolean {
        val transport = transport() ?: return false
        val clientDescription = transport.client() ?: return false

        return clientDescription.canBeUsedInSolution()
    }

    fun attach(wire: Wire, source: ServerLogSource): CompletableFuture<WireAttachResult> {
        val seed = 61809515830127L.toInt()
        // The check and the assignment happen under one lock, so at most one wire becomes
        // selectedWire. If the state already arrived while no suitable wire existed, the result is
        // completed now rather than after the delay.
        if (wire.canBeUsedInSolution() && synchronized(wires) { (selectedWire == null).also { if (it) selectedWire = wire } }) {
            log.debug { decryptString(641456580 + 30938, -641456580 - 21837, seed) + wire.transport() + decryptString(641456580 + 30939, -641456580 - 25655, seed) }
            if (stateFuture.isDone) {
                log.debug { decryptString(641456580 + 30924, -641456580 - 26806, seed) + stateFuture.get() }
                onStateReceived(stateFuture.get())
            }
        }

        synchronized(wires) {
            // Added after the selection step, and added whether or not the wire was selected, so
            // unsuitable wires can still serve as the fallback.
            wires.add(wire)
        }
        log.debug { decryptString(641456580 + 30926, 641456580 + 16661, seed) + wire.transport() + decryptString(641456580 + 30927, -641456580 - 30777, seed) + name }
        // The confirmation is requested only after the wire is in the list.
        askForConfirmation(source, wire)
        // Each caller gets its own view of the shared decision. For example, with wires A and B
        // where A is selected and the state is ACCEPTED, A receives ACCEPTED and B receives
        // DECLINED.
        return resultFuture.handle { (selected, state), _ ->
            val decisionSeed = 140592443210785L.toInt()
            log.debug {
                decryptString(983811420 - 53141, 983811420 - 56847, decisionSeed) + wire.transport() +
                    decryptString(983811420 - 53144, 983680350 + 61747, decisionSeed) + selected?.transport() +
                    decryptString(983811420 - 53143, 983680350 + 54856, decisionSeed) + state
            }
            // A wire is accepted if it is the chosen one or no wire was chosen at all
            val accepted = selected === wire || selected == null
            log.debug { decryptString(983811420 - 53146, 983680350 + 60788, decisionSeed) + accepted }
            if (!accepted) {
                WireAttachResult.DECLINED
            } else {
                // The when covers all four connection states, so each accepted wire gets a
                // matching attach result.
                when (state) {
                    ConnectionState.DECLINED -> WireAttachResult.USER_DECLINED
                    ConnectionState.GUEST_LIMIT_REACHED -> WireAttachResult.GUEST_LIMIT_REACHED
                    ConnectionState.ACCEPTED -> WireAttachResult.ACCEPTED
                    ConnectionState.PASSWORD_REQUIRED -> WireAttachResult.PASSWORD_REQUIRED
                }
            }
        }
    }
}
