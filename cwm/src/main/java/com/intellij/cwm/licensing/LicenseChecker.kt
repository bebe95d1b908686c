/*
 * Decides whether the product is licensed by asking a LicensingFacade about each entry from
 * LicenseData. String constants are decoded into a table when the class loads, and decrypt turns
 * them into text on first use and keeps the result. Platform members are reached by reflection:
 * MemberResolver maps an id and one of the two key constants to a Method or static field, and
 * invokeHidden or cwmState calls or reads it. isLicensed takes any non-null stamp as enough.
 * verifySignature passes the facade's data to isValidLicenseData, which picks one of three formats
 * by prefix and checks it.
 */
package com.intellij.cwm.licensing

import com.intellij.cwm.core.licensing.state.CwmState
import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LicensingFacade
import com.jetbrains.codeWithMe.license.CertificateChecker
import com.jetbrains.codeWithMe.license.LicenseKey
import com.jetbrains.codeWithMe.model.MemberResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date
import kotlin.math.abs

/**
 * The constructor is private, so instances can be created only from inside this class.
 */
class LicenseChecker private constructor() {
    companion object {
        /**
         * Passed with every member id in isLicensed so that MemberResolver can resolve that id.
         */
        private const val LICENSE_CHECK_KEY = 98346434978679L
        /**
         * Passed with every member id in verifySignature and isValidLicenseData, and used there as
         * the base from which the xor-derived arguments are computed.
         */
        private const val SIGNATURE_CHECK_KEY = 15378045008416L

        /**
         * Filled once in init and never changed afterwards; it holds nine slots that decrypt reads
         * by index.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Parallel cache of decrypt results, one per slot of encryptedStrings; a slot stays null
         * until that index is first decrypted.
         */
        private val decryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(9)
            var count = 0

            // Each chunk is preceded by its length; the first chunk length is given separately.
            fun decodeChunks(data: String, firstChunkLength: Int, xorBase: Int) {
                // Only the first chunk's length comes from the caller; after each chunk, the
                // character that follows it gives the next length.
                var chunkLength = firstChunkLength
                var index = -1
                while (true) {
                    // index starts at -1, so the first pass reads from 0; on later passes this
                    // step moves past the length character. For example, with a first length of 3,
                    // the chunk is [0,3), data[3] holds the next length, and the next chunk starts
                    // at 4.
                    index++
                    val chars = data.substring(index, index + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        // The key cycles through seven values by position within the chunk, so the
                        // character at position 7 uses the same key as the one at position 0.
                        val chunkKey = when (j % 7) {
                            0 -> 74
                            1 -> 81
                            2 -> 120
                            3 -> 59
                            4 -> 8
                            5 -> 37
                            else -> 116
                        }
                        // Each character is xored with xorBase combined with the position key;
                        // because xor undoes itself, the same step would encode the text again.
                        chars[j] = (chars[j].code xor (xorBase xor chunkKey)).toChar()
                    }
                    // Chunks from both calls are appended to the same array, so together they must
                    // not produce more than nine chunks, or this store fails with an index error.
                    strings[count++] = String(chars).intern()
                    index += chunkLength
                    // The loop ends as soon as a chunk reaches the end of the data, so the last
                    // chunk is not followed by a length character.
                    if (index >= data.length) {
                        break
                    }
                    chunkLength = data[index].code
                }
            }

            decodeChunks("", 24, 65)
            decodeChunks("", 11, 83)
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(9)
        }

        private fun decrypt(first: Int, second: Int, third: Int): String {
            // The slot is found by xoring first and third with a fixed mask and keeping the low 16
            // bits; second takes no part in choosing the slot.
            val index = (first xor third xor 0xb86) and 0xffff
            // Each slot is decrypted at most once per successful call; later calls return the
            // interned string from the cache.
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The offset is chosen by the low byte of the encoded string's first character and
                // is taken from both key bytes below.
                val offset = decryptionOffset(chars[0].code and 0xff)
                val mixed = second xor third
                // The low byte of second xor third seeds the key for even positions. The value
                // wraps into 0..255, so a byte of 10 with an offset of 30 gives -20, which becomes
                // 236.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Bits 8 to 15 of the same mix seed the key for odd positions, wrapped into 0..255
                // in the same way.
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 and mixes in the character just
                        // decoded, so each output depends on all earlier characters at the same
                        // parity; a key of 0x01 rotates to 0x20 before the xor.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        /**
         * Maps every byte value 0..254 to its own offset, and the else branch covers 255, so any
         * masked input yields an offset.
         */
        private fun decryptionOffset(code: Int): Int = when (code) {
            0 -> 206
            1 -> 93
            2 -> 21
            3 -> 62
            4 -> 52
            5 -> 59
            6 -> 120
            7 -> 169
            8 -> 159
            9 -> 83
            10 -> 71
            11 -> 104
            12 -> 191
            13 -> 9
            14 -> 44
            15 -> 219
            16 -> 175
            17 -> 225
            18 -> 235
            19 -> 82
            20 -> 26
            21 -> 195
            22 -> 47
            23 -> 85
            24 -> 204
            25 -> 131
            26 -> 32
            27 -> 154
            28 -> 212
            29 -> 218
            30 -> 234
            31 -> 197
            32 -> 246
            33 -> 199
            34 -> 215
            35 -> 68
            36 -> 201
            37 -> 34
            38 -> 54
            39 -> 147
            40 -> 185
            41 -> 196
            42 -> 23
            43 -> 165
            44 -> 111
            45 -> 114
            46 -> 217
            47 -> 166
            48 -> 167
            49 -> 220
            50 -> 80
            51 -> 6
            52 -> 223
            53 -> 33
            54 -> 126
            55 -> 155
            56 -> 173
            57 -> 124
            58 -> 227
            59 -> 160
            60 -> 135
            61 -> 141
            62 -> 146
            63 -> 245
            64 -> 156
            65 -> 69
            66 -> 240
            67 -> 184
            68 -> 180
            69 -> 108
            70 -> 106
            71 -> 110
            72 -> 176
            73 -> 90
            74 -> 15
            75 -> 238
            76 -> 210
            77 -> 76
            78 -> 200
            79 -> 162
            80 -> 11
            81 -> 221
            82 -> 157
            83 -> 7
            84 -> 27
            85 -> 137
            86 -> 92
            87 -> 130
            88 -> 153
            89 -> 244
            90 -> 145
            91 -> 49
            92 -> 88
            93 -> 0
            94 -> 250
            95 -> 57
            96 -> 99
            97 -> 101
            98 -> 38
            99 -> 61
            100 -> 190
            101 -> 149
            102 -> 243
            103 -> 233
            104 -> 183
            105 -> 24
            106 -> 89
            107 -> 237
            108 -> 251
            109 -> 194
            110 -> 179
            111 -> 214
            112 -> 63
            113 -> 226
            114 -> 192
            115 -> 134
            116 -> 193
            117 -> 222
            118 -> 37
            119 -> 13
            120 -> 247
            121 -> 91
            122 -> 14
            123 -> 25
            124 -> 138
            125 -> 10
            126 -> 109
            127 -> 4
            128 -> 12
            129 -> 203
            130 -> 213
            131 -> 8
            132 -> 36
            133 -> 53
            134 -> 72
            135 -> 248
            136 -> 236
            137 -> 182
            138 -> 115
            139 -> 133
            140 -> 43
            141 -> 107
            142 -> 48
            143 -> 161
            144 -> 95
            145 -> 51
            146 -> 105
            147 -> 113
            148 -> 140
            149 -> 207
            150 -> 150
            151 -> 87
            152 -> 177
            153 -> 3
            154 -> 255
            155 -> 208
            156 -> 28
            157 -> 253
            158 -> 18
            159 -> 239
            160 -> 66
            161 -> 30
            162 -> 229
            163 -> 78
            164 -> 55
            165 -> 65
            166 -> 97
            167 -> 187
            168 -> 205
            169 -> 86
            170 -> 143
            171 -> 73
            172 -> 163
            173 -> 174
            174 -> 129
            175 -> 136
            176 -> 56
            177 -> 67
            178 -> 1
            179 -> 103
            180 -> 127
            181 -> 40
            182 -> 230
            183 -> 84
            184 -> 19
            185 -> 79
            186 -> 122
            187 -> 100
            188 -> 16
            189 -> 164
            190 -> 46
            191 -> 171
            192 -> 142
            193 -> 125
            194 -> 211
            195 -> 94
            196 -> 77
            197 -> 123
            198 -> 132
            199 -> 216
            200 -> 64
            201 -> 151
            202 -> 209
            203 -> 2
            204 -> 102
            205 -> 128
            206 -> 231
            207 -> 254
            208 -> 5
            209 -> 39
            210 -> 202
            211 -> 241
            212 -> 181
            213 -> 75
            214 -> 96
            215 -> 252
            216 -> 198
            217 -> 17
            218 -> 152
            219 -> 118
            220 -> 98
            221 -> 178
            222 -> 170
            223 -> 58
            224 -> 168
            225 -> 188
            226 -> 41
            227 -> 121
            228 -> 172
            229 -> 35
            230 -> 74
            231 -> 45
            232 -> 189
            233 -> 158
            234 -> 148
            235 -> 224
            236 -> 144
            237 -> 50
            238 -> 29
            239 -> 20
            240 -> 228
            241 -> 117
            242 -> 186
            243 -> 119
            244 -> 249
            245 -> 22
            246 -> 139
            247 -> 42
            248 -> 116
            249 -> 70
            250 -> 31
            251 -> 232
            252 -> 81
            253 -> 242
            254 -> 60
            else -> 112
        }
    }

    /**
     * The registry key name is decrypted on every call, so the setting is read fresh each time.
     */
    fun isRegistryEnabled(): Boolean = Registry.`is`(decrypt(2105691694, 2105695220, 2105689512))

    fun getEntries(): List<String> = LicenseData.getEntries()

    /**
     * Returns true at the first entry whose facade lookup gives a non-null stamp, and false when
     * there are no entries or none gives a stamp.
     */
    fun isLicensed(): Boolean {
        for (entry in getEntries()) {
            val stamp = with(cwmState(7041719772355655441L, LICENSE_CHECK_KEY)) {
                // A missing facade makes this entry count as unlicensed rather than raising an
                // error.
                val licensingFacade = invokeHidden(7041789258610994892L, LICENSE_CHECK_KEY, null, MemberResolver.emptyArgs()) as LicensingFacade?
                if (licensingFacade != null) {
                    invokeHidden(7041895568392736128L, LICENSE_CHECK_KEY, licensingFacade, MemberResolver.args(entry)) as String?
                } else {
                    null
                }
            }
            if (stamp != null) {
                return true
            }
        }

        return false
    }

    /**
     * Returns true for the first entry whose license data passes isValidLicenseData. Any exception
     * while resolving, invoking or parsing is caught by runCatching and counts as a failed entry.
     */
    fun verifySignature(): Boolean {
        for (entry in getEntries()) {
            val isValid = with(cwmState(-509361554435543482L, SIGNATURE_CHECK_KEY)) {
                runCatching {
                    // A null facade or null data ends only this entry's attempt with false,
                    // through the labelled return from runCatching.
                    val licensingFacade = invokeHidden(-509431723624106085L, SIGNATURE_CHECK_KEY, null, MemberResolver.emptyArgs()) as LicensingFacade?
                        ?: return@runCatching false
                    val bundledLicenseData = invokeHidden(-509326514412006185L, SIGNATURE_CHECK_KEY, licensingFacade, MemberResolver.args(entry)) as String?
                        ?: return@runCatching false

                    isValidLicenseData(bundledLicenseData, entry)
                }.getOrDefault(false)
            }
            if (isValid) return true
        }

        return false
    }

    private fun isValidLicenseData(licenseData: String, entry: String): Boolean {
        val key = SIGNATURE_CHECK_KEY
        // Every derived argument is the signature key xored with its own constant, so a change to
        // SIGNATURE_CHECK_KEY changes them all.
        val firstPrefixKey = key xor 0x565940a8a62eL
        val secondPrefixKey = key xor 0x56445e630a20L
        val firstRootKey = key xor 0x3342cb5658dbL
        // A 64-bit value is split into its top 16 bits, the middle 32 bits (16 to 47) and the low
        // 16 bits. For example, 0x0001_00000002_0003 gives 1, 2 and 3.
        val firstRootHigh = (firstRootKey ushr 48).toInt()
        val firstRootMiddle = (firstRootKey shl 16 ushr 32).toInt()
        val firstRootLow = (firstRootKey shl 48 ushr 48).toInt()
        val secondRootKey = key xor 0xb0f34a06f63L
        val thresholdKey = key xor 0x6d3a4af8cc70L
        val thresholdHigh = (thresholdKey ushr 48).toInt()
        val thresholdMiddle = (thresholdKey shl 16 ushr 32).toInt()
        val thresholdLow = (thresholdKey shl 48 ushr 48).toInt()
        val thirdPrefixKey = key xor 0x1eadf541247fL

        val firstPrefix = invokeHidden(-509195669321666727L, key, null, MemberResolver.args(firstPrefixKey)) as String

        // The prefixes are tested in order, and the first one that matches decides the result
        // without trying the others.
        if (licenseData.startsWith(firstPrefix)) {
            return with(cwmState(-509361554435543482L, key)) {
                val dataToVerifyWithSignature = licenseData.substring(firstPrefix.length)
                runCatching {
                    val licenseKey = LicenseKey(dataToVerifyWithSignature)
                    // Accepted only when the resolved call on the parsed LicenseKey returns false
                    // for this entry; a parse error or a failed call yields false.
                    !(invokeHidden(-509161458692874365L, key, licenseKey, MemberResolver.args(entry)) as Boolean)
                }.getOrDefault(false)
            }
        }

        val secondPrefix = invokeHidden(-509074222552109039L, key, null, MemberResolver.args(secondPrefixKey)) as String

        if (licenseData.startsWith(secondPrefix)) {
            return with(cwmState(-509361554435543482L, key)) {
                val dataToVerifyWithSignature = licenseData.substring(secondPrefix.length)

                runCatching {
                    val data = dataToVerifyWithSignature.split("")
                    val decoder = invokeHidden(-509002735627172977L, key, null, MemberResolver.emptyArgs()) as Base64.Decoder

                    // Fields by position: 0 and 2 are the issued and valid-from texts, 1 is the
                    // numeric stamp, 3 the signature algorithm name, 4 the Base64 signature, 5 the
                    // encoded root certificate, and any further fields are intermediate
                    // certificates.
                    val issuedAt = data[0]
                    // A stamp that is not a number throws here, and runCatching turns that into
                    // false.
                    val issuedStamp = data[1].toLong()
                    val validFrom = data[2]
                    val signatureName = data[3]
                    val signatureBytes = decoder.decode(data[4].toByteArray(StandardCharsets.UTF_8))
                    val encodedRootCert = decoder.decode(data[5].toByteArray(StandardCharsets.UTF_8))
                    val intermediateCerts = data.drop(6).map { decoder.decode(it.toByteArray(StandardCharsets.UTF_8)) }

                    val signature = invokeHidden(-508958712560914859L, key, null, MemberResolver.args(signatureName)) as Signature

                    with(cwmState(-509361554435543482L, key)) {
                        val rootCertificates = listOf(
                            (invokeHidden(-508863907931506779L, key, null,
                                MemberResolver.args(firstRootHigh.toChar(), firstRootMiddle, firstRootLow)) as String)
                                .toByteArray(StandardCharsets.UTF_8),
                            (invokeHidden(-508771242348056295L, key, null, MemberResolver.args(secondRootKey)) as String)
                                .toByteArray(StandardCharsets.UTF_8)
                        )
                        // The checker is given two trusted root certificates; the chain built from
                        // the encoded certificates is checked against them.
                        val certificateChecker = CertificateChecker(rootCertificates)
                        val chain = invokeHidden(-508722276872989845L, key, certificateChecker,
                            MemberResolver.args(encodedRootCert, intermediateCerts, true))
                        val rootCertificate = invokeHidden(-508630938583913694L, key, chain, MemberResolver.emptyArgs()) as X509Certificate

                        // The signature object receives the chain's root certificate, then the
                        // stamp text followed by the valid-from text, and finally the signature
                        // bytes to check.
                        invokeHidden(-508567832166506527L, key, signature, MemberResolver.args(rootCertificate as Certificate))
                        invokeHidden(-508529794140751728L, key, signature,
                            MemberResolver.args("$issuedStamp$validFrom".toByteArray(StandardCharsets.UTF_8)))

                        val isVerified = invokeHidden(-508441187564720187L, key, signature, MemberResolver.args(signatureBytes)) as Boolean
                        // A valid signature is not enough: the issued and valid-from texts must
                        // also be equal.
                        if (!isVerified || issuedAt != validFrom) {
                            return@runCatching false
                        }

                        // The stamp is accepted only while its time stamp is close enough to the current time.
                        val currentTime = invokeHidden(-311928277741847121L, key, null, MemberResolver.emptyArgs()) as Long
                        val threshold = invokeHidden(-508389686228221413L, key, null,
                            MemberResolver.args(thresholdHigh.toChar(), thresholdMiddle, thresholdLow)) as Long
                        // The window is symmetric, so stamps too far in the future fail as well.
                        // With a current time of 1000, a stamp of 900 and a threshold of 200, the
                        // difference of 100 is accepted.
                        abs(currentTime - issuedStamp) < threshold
                    }
                }.getOrDefault(false)
            }
        }

        val thirdPrefix = invokeHidden(-508312364623113489L, key, null, MemberResolver.args(thirdPrefixKey)) as String

        // The third format is accepted only on EAP builds; on other builds this data falls through
        // to false.
        if (licenseData.startsWith(thirdPrefix) && ApplicationInfoImpl.getShadowInstance().isEAP) {
            return with(cwmState(-509361554435543482L, key)) {
                val dataToVerifyWithSignature = licenseData.substring(thirdPrefix.length)
                // The rest of the data is read as epoch milliseconds, and the data is valid only
                // while the current date is before it. A non-numeric value yields false.
                runCatching { Date().before(Date(dataToVerifyWithSignature.toLong())) }.getOrDefault(false)
            }
        }

        return false
    }

    /**
     * Reads a static field, hence the null receiver, and returns null when the field holds no
     * CwmState.
     */
    private fun cwmState(fieldId: Long, key: Long): CwmState? = MemberResolver.field(fieldId, key).get(null) as CwmState?

    // Calls a member resolved by id and rethrows what the member itself threw.
    private fun invokeHidden(methodId: Long, key: Long, receiver: Any?, arguments: Array<out Any?>): Any? {
        val method: Method = MemberResolver.method(methodId, key)
        return try {
            method.invoke(receiver, *arguments)
        } catch (exception: InvocationTargetException) {
            // Unwrapping lets the callers' runCatching and the outer caller see the member's own
            // exception; other reflection errors are thrown unchanged.
            throw exception.targetException
        }
    }
}
