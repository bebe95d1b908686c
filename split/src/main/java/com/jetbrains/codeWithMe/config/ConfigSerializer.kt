/*
 * Serializes `SessionConfig` with kotlinx.serialization using a handwritten form of a
 * plugin-generated serializer of 17 elements. `serialize` opens a structure and hands each field
 * to the private `write` extension by element index. `deserialize` reads the elements either in
 * one fixed sequence or in whatever order the decoder reports, then builds a `SessionConfig`. The
 * descriptor's serial name and element names are not stored as plain literals: the `init` block
 * fills `encodedStrings`, and `decodeString` turns one slot at a time into text, caching it in
 * `decodedStrings`. Declaration order inside the object matters, because the descriptor is built
 * from those arrays during object initialization.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jetbrains.codeWithMe.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// Writes the elements in the order the descriptor lists them.
private fun SessionConfig.Companion.write(value: SessionConfig, out: CompositeEncoder, descriptor: SerialDescriptor) {
    // Indices 0 to 16 here must match the order of the `addElement` calls and of
    // `childSerializers()`, since formats map an index to a name through the descriptor.
    // Reordering one list without the others silently swaps fields. Nullable fields go through
    // `encodeNullableSerializableElement`, so a null value is written as the format's null rather
    // than skipped.
    out.encodeStringElement(descriptor, 0, value.name)
    out.encodeStringElement(descriptor, 1, value.title)
    out.encodeSerializableElement(descriptor, 2, ConnectionType.serializer(), value.kind)
    out.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.host)
    out.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.token)
    out.encodeSerializableElement(descriptor, 5, BuildSerializer, value.source)
    out.encodeSerializableElement(descriptor, 6, BuildSerializer, value.target)
    out.encodeBooleanElement(descriptor, 7, value.enabled)
    // A null `relays` list is written as null, which is distinct from an empty list; every element
    // of a present list goes through `BuildSerializer`.
    out.encodeNullableSerializableElement(descriptor, 8, ListSerializer(BuildSerializer), value.relays)
    out.encodeNullableSerializableElement(descriptor, 9, BuildSerializer, value.fallback)
    out.encodeNullableSerializableElement(descriptor, 10, CredentialsSerializer, value.auth)
    out.encodeNullableSerializableElement(descriptor, 11, SetSerializer(Platform.serializer()), value.scopes)
    out.encodeNullableSerializableElement(descriptor, 12, Boolean.serializer(), value.secure)
    out.encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.alias)
    out.encodeNullableSerializableElement(descriptor, 14, MapSerializer(String.serializer(), String.serializer()), value.headers)
    out.encodeNullableSerializableElement(descriptor, 15, String.serializer(), value.proxy)
    out.encodeNullableSerializableElement(descriptor, 16, Boolean.serializer(), value.verbose)
}

// Generated serializer for SessionConfig. Element names are kept encrypted and decoded on first use.
@Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.HIDDEN)
object ConfigSerializer : GeneratedSerializer<SessionConfig> {
    /**
     * This fixed key is passed to every `decodeString` call. `toInt()` keeps only the low 32 bits
     * of the `Long` literal.
     */
    private val stringKey = 26988458165716L.toInt()
    /**
     * Both arrays have 21 slots, so any slot that `unpack` or `decodeString` computes must fall in
     * 0 to 20 or the access throws. `encodedStrings` is filled once by `init`; `decodedStrings`
     * stays null per slot until that slot is first asked for.
     */
    private val encodedStrings = arrayOfNulls<String>(21)
    private val decodedStrings = arrayOfNulls<String>(21)

    /**
     * This block must run before the `descriptor` initializer below, since Kotlin runs object
     * initializers in textual order. The second `unpack` call starts at the count returned by the
     * first, so the two blocks fill consecutive slots without overlap.
     */
    init {
        val count = unpack("", 7, 67, 0)
        unpack("", 10, 96, count)
    }

    /**
     * The descriptor's serial name and all 17 element names come from `decodeString`. Its first
     * argument selects the cached slot, its second is the seed for that string, and every call
     * shares `stringKey`.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(decodeString(1116323190 - 24, 1116323190 - 11270, stringKey),
        this,
        17).apply {
        // Elements 0, 1, 2, 5 and 6 are marked required, matching the fields that `deserialize`
        // finishes with `!!`. The rest are optional.
        addElement(decodeString(1116323190 - 29, 1116323190 - 15221, stringKey), isOptional = false)
        addElement(decodeString(1116323190 - 30, 1116323190 - 10473, stringKey), isOptional = false)
        addElement(decodeString(1116323190 - 27, 1116323190 - 11181, stringKey), isOptional = false)
        addElement(decodeString(1116323190 - 28, 1116323190 - 9810, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 33, -1116323190 - 6401, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 34, 1116323190 - 14733, stringKey), isOptional = false)
        addElement(decodeString(1116323190 - 31, -1116323190 - 397, stringKey), isOptional = false)
        // `enabled` is element 7 and is marked optional, so a format may omit it on input;
        // `deserialize` then keeps its starting value of `false`.
        addElement(decodeString(1116323190 - 32, -1116323190 - -7995, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 37, -1116323190 - 8896, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 38, -1116323190 - 7433, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 35, 1116323190 - 9195, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 36, 1116323190 + 16399, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 41, -1116323190 - -10756, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 42, -1116323190 - 2368, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 39, -1116323190 - -10933, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 40, -1116323190 - -9693, stringKey), isOptional = true)
        addElement(decodeString(1116323190 - 45, 1116323190 - 11503, stringKey), isOptional = true)
    }

    /**
     * Entry n is the serializer for element n, in the same order used by `write` and
     * `deserialize`. Formats and schema tools read this array, so the nullable fields are wrapped
     * with `.nullable` here, even though `write` passes the plain serializer to
     * `encodeNullableSerializableElement`.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        ConnectionType.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        BuildSerializer,
        BuildSerializer,
        Boolean.serializer(),
        ListSerializer(BuildSerializer).nullable,
        BuildSerializer.nullable,
        CredentialsSerializer.nullable,
        SetSerializer(Platform.serializer()).nullable,
        Boolean.serializer().nullable,
        String.serializer().nullable,
        MapSerializer(String.serializer(), String.serializer()).nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable
    )

    /**
     * Every field starts as null, or `false` for `enabled`, and is overwritten only when its
     * element is read. After `endStructure`, the required fields are unwrapped and the instance is
     * built. A repeated index in the unordered path is decoded again, and the later value replaces
     * the earlier one; the earlier value is passed as the previous value so the decoder may merge
     * it.
     */
    override fun deserialize(decoder: Decoder): SessionConfig {
        val composite = decoder.beginStructure(descriptor)
        var reading = true
        var index = 0
        // Bit n is set once element n has been read.
        var seen = 0

        var name: String? = null
        var title: String? = null
        var kind: ConnectionType? = null
        var host: String? = null
        var token: String? = null
        var source: BuildRef? = null
        var target: BuildRef? = null
        // `enabled` is a non-null `Boolean`, so when element 7 is absent, the result carries
        // `false`.
        var enabled = false
        var relays: List<BuildRef>? = null
        var fallback: BuildRef? = null
        var auth: Credentials? = null
        var scopes: Set<Platform>? = null
        var secure: Boolean? = null
        var alias: String? = null
        var headers: Map<String, String>? = null
        var proxy: String? = null
        var verbose: Boolean? = null

        // When the decoder reports sequential mode, all 17 elements are present in index order, so
        // each one is read directly without asking for an index.
        if (composite.decodeSequentially()) {
            name = composite.decodeStringElement(descriptor, 0)
            title = composite.decodeStringElement(descriptor, 1)
            kind = composite.decodeSerializableElement(descriptor, 2, ConnectionType.serializer(), kind)
            host = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), host)
            token = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), token)
            source = composite.decodeSerializableElement(descriptor, 5, BuildSerializer, source)
            target = composite.decodeSerializableElement(descriptor, 6, BuildSerializer, target)
            enabled = composite.decodeBooleanElement(descriptor, 7)
            relays = composite.decodeNullableSerializableElement(descriptor, 8, ListSerializer(BuildSerializer), relays)
            fallback = composite.decodeNullableSerializableElement(descriptor, 9, BuildSerializer, fallback)
            auth = composite.decodeNullableSerializableElement(descriptor, 10, CredentialsSerializer, auth)
            scopes = composite.decodeNullableSerializableElement(descriptor, 11, SetSerializer(Platform.serializer()), scopes)
            secure = composite.decodeNullableSerializableElement(descriptor, 12, Boolean.serializer(), secure)
            alias = composite.decodeNullableSerializableElement(descriptor, 13, String.serializer(), alias)
            headers = composite.decodeNullableSerializableElement(descriptor, 14, MapSerializer(String.serializer(), String.serializer()), headers)
            proxy = composite.decodeNullableSerializableElement(descriptor, 15, String.serializer(), proxy)
            verbose = composite.decodeNullableSerializableElement(descriptor, 16, Boolean.serializer(), verbose)
            // `0x1ffff` has bits 0 through 16 set, one per element, which records that all 17
            // elements were read.
            seen = 0x1ffff
        }
        else {
            // Loops until the decoder reports `DECODE_DONE`. Each index names the element that
            // follows, and bit n of `seen` is `1 shl n`. For example, element 5 sets `0x20` and
            // element 16 sets `0x10000`.
            while (reading) {
                index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        name = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        title = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        // The current value of `kind` is passed as the previous value, so on a
                        // duplicate entry the serializer receives what was decoded first.
                        kind = composite.decodeSerializableElement(descriptor, 2, ConnectionType.serializer(), kind)
                        seen = seen or 0x4
                    }
                    3 -> {
                        host = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), host)
                        seen = seen or 0x8
                    }
                    4 -> {
                        token = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), token)
                        seen = seen or 0x10
                    }
                    5 -> {
                        source = composite.decodeSerializableElement(descriptor, 5, BuildSerializer, source)
                        seen = seen or 0x20
                    }
                    6 -> {
                        target = composite.decodeSerializableElement(descriptor, 6, BuildSerializer, target)
                        seen = seen or 0x40
                    }
                    7 -> {
                        enabled = composite.decodeBooleanElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        relays = composite.decodeNullableSerializableElement(descriptor, 8, ListSerializer(BuildSerializer), relays)
                        seen = seen or 0x100
                    }
                    9 -> {
                        fallback = composite.decodeNullableSerializableElement(descriptor, 9, BuildSerializer, fallback)
                        seen = seen or 0x200
                    }
                    10 -> {
                        auth = composite.decodeNullableSerializableElement(descriptor, 10, CredentialsSerializer, auth)
                        seen = seen or 0x400
                    }
                    11 -> {
                        scopes = composite.decodeNullableSerializableElement(descriptor, 11, SetSerializer(Platform.serializer()), scopes)
                        seen = seen or 0x800
                    }
                    12 -> {
                        secure = composite.decodeNullableSerializableElement(descriptor, 12, Boolean.serializer(), secure)
                        seen = seen or 0x1000
                    }
                    13 -> {
                        alias = composite.decodeNullableSerializableElement(descriptor, 13, String.serializer(), alias)
                        seen = seen or 0x2000
                    }
                    14 -> {
                        headers = composite.decodeNullableSerializableElement(descriptor, 14, MapSerializer(String.serializer(), String.serializer()), headers)
                        seen = seen or 0x4000
                    }
                    15 -> {
                        proxy = composite.decodeNullableSerializableElement(descriptor, 15, String.serializer(), proxy)
                        seen = seen or 0x8000
                    }
                    16 -> {
                        verbose = composite.decodeNullableSerializableElement(descriptor, 16, Boolean.serializer(), verbose)
                        seen = seen or 0x10000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // `endStructure` runs before the result is built, so the decoder sees the structure closed
        // even when a required field then turns out to be missing.
        composite.endStructure(descriptor)
        // `!!` on `name`, `title`, `kind`, `source` and `target` throws `NullPointerException`
        // when one of those elements never appeared in the input. Optional fields pass through as
        // null.
        return SessionConfig(name!!, title!!, kind!!, host, token, source!!, target!!, enabled, relays, fallback, auth, scopes, secure, alias, headers, proxy, verbose)
    }

    /**
     * Writing needs no index bookkeeping: every element is emitted in index order by `write`
     * between `beginStructure` and `endStructure`.
     */
    override fun serialize(encoder: Encoder, value: SessionConfig) {
        val composite = encoder.beginStructure(descriptor)
        SessionConfig.write(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    // Splits a block into length-prefixed chunks, unmasks each one and stores it from slot [start] on.
    private fun unpack(data: String, firstLength: Int, key: Int, start: Int): Int {
        // The first chunk has no prefix and its length is `firstLength`. After each chunk, the
        // next character gives the next chunk's length, and the loop steps past that character
        // before cutting. For example, with `firstLength` 3 and data of "abc", a character with
        // code 2, then "de", slot `start` gets "abc" unmasked and slot `start + 1` gets "de"
        // unmasked; then 6 reaches the length and `start + 2` is returned.
        var count = start
        var chunkLength = firstLength
        var position = -1
        while (true) {
            position++
            encodedStrings[count++] = unmask(data.substring(position, position + chunkLength), key)
            // `position` now points at the length character of the next chunk, or at or past the
            // end when the block is used up.
            position += chunkLength
            if (position >= data.length) {
                return count
            }
            // The length comes from the character code itself, so a prefix can give any length up
            // to 65535.
            chunkLength = data[position].code
        }
    }

    /**
     * XORs every character with `key xor mask`, where the mask cycles with period 7 over the
     * character position. The `do`/`while` touches index 0 before checking the size, so the chunk
     * must not be empty.
     */
    private fun unmask(chunk: String, key: Int): String {
        val chars = chunk.toCharArray()
        var index = 0
        do {
            // Position 7 uses the same mask as position 0, position 8 the same as position 1, and
            // so on.
            val mask = when (index % 7) {
                0 -> 45
                1 -> 26
                2 -> 112
                3 -> 7
                4 -> 99
                5 -> 47
                else -> 32
            }
            // Only the low 16 bits of the XOR survive `toChar()`, so high bits of `key` have no
            // effect on the result.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
            index++
        } while (index < chars.size)
        // The result is interned, so equal chunks share one `String` instance.
        return String(chars).intern()
    }

    // Decodes the stored string selected by [index] and caches the result.
    private fun decodeString(index: Int, seed: Int, key: Int): String {
        // The slot is the low 16 bits of `index xor key` XORed with a constant. Decoding is cached
        // per slot, so two calls that map to the same slot return the same string, whatever their
        // seeds.
        val slot = (index xor key xor 0xfffff889.toInt()) and 0xffff
        // Only the first call for a slot does the work; later calls return the cached string. This
        // relies on `init` having already filled `encodedStrings[slot]`, or the `!!` throws.
        if (decodedStrings[slot] == null) {
            val chars = encodedStrings[slot]!!.toCharArray()
            // The low 8 bits of the stored first character select a shift from a table that covers
            // all 256 byte values, with 255 falling to the `else` branch. The first character is
            // itself transformed in the loop below like every other character.
            val shift = when (chars[0].code and 0xff) {
                0 -> 99
                1 -> 208
                2 -> 211
                3 -> 8
                4 -> 114
                5 -> 94
                6 -> 138
                7 -> 201
                8 -> 128
                9 -> 84
                10 -> 129
                11 -> 43
                12 -> 47
                13 -> 168
                14 -> 198
                15 -> 69
                16 -> 143
                17 -> 11
                18 -> 83
                19 -> 55
                20 -> 154
                21 -> 209
                22 -> 216
                23 -> 202
                24 -> 101
                25 -> 29
                26 -> 142
                27 -> 249
                28 -> 45
                29 -> 19
                30 -> 74
                31 -> 140
                32 -> 144
                33 -> 3
                34 -> 213
                35 -> 189
                36 -> 78
                37 -> 223
                38 -> 199
                39 -> 82
                40 -> 116
                41 -> 246
                42 -> 80
                43 -> 126
                44 -> 2
                45 -> 10
                46 -> 174
                47 -> 7
                48 -> 255
                49 -> 147
                50 -> 238
                51 -> 25
                52 -> 215
                53 -> 72
                54 -> 250
                55 -> 115
                56 -> 62
                57 -> 152
                58 -> 200
                59 -> 44
                60 -> 35
                61 -> 93
                62 -> 49
                63 -> 158
                64 -> 105
                65 -> 244
                66 -> 21
                67 -> 16
                68 -> 6
                69 -> 130
                70 -> 148
                71 -> 157
                72 -> 53
                73 -> 242
                74 -> 132
                75 -> 237
                76 -> 175
                77 -> 24
                78 -> 228
                79 -> 160
                80 -> 195
                81 -> 177
                82 -> 37
                83 -> 92
                84 -> 194
                85 -> 79
                86 -> 179
                87 -> 190
                88 -> 162
                89 -> 119
                90 -> 40
                91 -> 34
                92 -> 71
                93 -> 67
                94 -> 12
                95 -> 181
                96 -> 167
                97 -> 76
                98 -> 232
                99 -> 9
                100 -> 5
                101 -> 227
                102 -> 88
                103 -> 204
                104 -> 63
                105 -> 203
                106 -> 66
                107 -> 100
                108 -> 205
                109 -> 1
                110 -> 31
                111 -> 176
                112 -> 91
                113 -> 23
                114 -> 185
                115 -> 183
                116 -> 28
                117 -> 180
                118 -> 197
                119 -> 58
                120 -> 230
                121 -> 61
                122 -> 233
                123 -> 117
                124 -> 26
                125 -> 109
                126 -> 159
                127 -> 112
                128 -> 253
                129 -> 165
                130 -> 51
                131 -> 70
                132 -> 220
                133 -> 231
                134 -> 64
                135 -> 149
                136 -> 33
                137 -> 252
                138 -> 235
                139 -> 59
                140 -> 188
                141 -> 0
                142 -> 219
                143 -> 222
                144 -> 226
                145 -> 248
                146 -> 104
                147 -> 241
                148 -> 102
                149 -> 110
                150 -> 229
                151 -> 68
                152 -> 95
                153 -> 193
                154 -> 173
                155 -> 236
                156 -> 81
                157 -> 135
                158 -> 15
                159 -> 86
                160 -> 196
                161 -> 224
                162 -> 125
                163 -> 145
                164 -> 120
                165 -> 111
                166 -> 136
                167 -> 36
                168 -> 245
                169 -> 153
                170 -> 89
                171 -> 184
                172 -> 212
                173 -> 240
                174 -> 20
                175 -> 17
                176 -> 163
                177 -> 191
                178 -> 48
                179 -> 164
                180 -> 218
                181 -> 75
                182 -> 107
                183 -> 77
                184 -> 146
                185 -> 150
                186 -> 187
                187 -> 30
                188 -> 85
                189 -> 46
                190 -> 127
                191 -> 182
                192 -> 210
                193 -> 186
                194 -> 54
                195 -> 4
                196 -> 139
                197 -> 247
                198 -> 108
                199 -> 22
                200 -> 137
                201 -> 133
                202 -> 214
                203 -> 73
                204 -> 56
                205 -> 113
                206 -> 170
                207 -> 42
                208 -> 103
                209 -> 32
                210 -> 60
                211 -> 122
                212 -> 161
                213 -> 52
                214 -> 206
                215 -> 234
                216 -> 106
                217 -> 178
                218 -> 38
                219 -> 39
                220 -> 225
                221 -> 57
                222 -> 124
                223 -> 118
                224 -> 27
                225 -> 239
                226 -> 221
                227 -> 131
                228 -> 90
                229 -> 50
                230 -> 169
                231 -> 97
                232 -> 123
                233 -> 171
                234 -> 96
                235 -> 155
                236 -> 151
                237 -> 156
                238 -> 254
                239 -> 18
                240 -> 134
                241 -> 251
                242 -> 243
                243 -> 207
                244 -> 98
                245 -> 41
                246 -> 87
                247 -> 65
                248 -> 14
                249 -> 192
                250 -> 166
                251 -> 121
                252 -> 141
                253 -> 217
                254 -> 172
                else -> 13
            }
            // The seed and key are combined once. Their low byte starts the running key for even
            // positions, and the next byte starts the running key for odd positions.
            val mixed = seed xor key
            // The byte minus the shift lies between -255 and 255, so one addition of 256 brings it
            // into 0 to 255. For example, 10 - 99 = -89 becomes 167.
            var even = (mixed and 0xff) - shift
            if (even < 0) {
                even += 256
            }
            var odd = ((mixed and 0xffff) ushr 8) - shift
            if (odd < 0) {
                odd += 256
            }
            // Even and odd positions keep separate running keys. Each key changes after every
            // character it decodes, so a character's result depends on every earlier character at
            // positions of the same parity.
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor even).toChar()
                    // `(even ushr 3) or (even shl 5)` masked to 8 bits rotates the byte right by
                    // 3; for example, 0x01 becomes 0x20. That is then XORed with the character
                    // just produced, which is the already-decoded value.
                    even = (((even ushr 3) or (even shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[position].code) and 0xff
                }
            }
            // The decoded text is interned and stored, so the descriptor's names are built once
            // per slot for the lifetime of the object.
            decodedStrings[slot] = String(chars).intern()
        }
        // The slot is non-null here, because the branch above fills it whenever it was empty.
        return decodedStrings[slot]!!
    }
}
