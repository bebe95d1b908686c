/*
 * Runs once per IDE process when a project opens. It reads three start values through reflective
 * lookups, then either registers a guest connection on a port or writes the lobby endpoint URI
 * into a bootstrap file. execute drives all of this. The companion holds a string table that
 * unpackStrings fills when the class loads, and decryptString decodes and caches entries on
 * demand, so most log and error texts pass through decryptString. The started flag lives in the
 * companion and is shared by every instance, and any failure is caught at the end of execute and
 * logged rather than rethrown.
 */
package com.intellij.cwm.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.licensing.CodeWithMeReporter
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.jetbrains.codeWithMe.model.ReflectionSupport
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.first

/**
 * Reads the guest start parameters at project startup, registers the connection port if one is given,
 * and writes the lobby endpoint to the bootstrap file if a bootstrap path is given.
 */
class CodeWithMeStartupActivity : ProjectActivity {
  /**
   * Suspends only at the first call on currentConfig. The later wait on the lobby endpoint blocks
   * the running thread for up to one minute instead of suspending.
   */
  override suspend fun execute(project: Project) {
    // The low 32 bits of key become the seed for every decryptString call in this method, and the
    // full key is passed to each findMethod call.
    val key = 14515575618735L
    val seed = key.toInt()
    try {
      // Checked before started is set, so an unavailable first project does not consume the
      // one-time run.
      if (!CodeWithMeAvailabilityService.isAvailable) return
      // getAndSet flips the flag atomically, so two projects opening at once cannot both pass. The
      // flag stays true even if the rest of the method fails, so there is no retry in the same
      // process.
      if (started.getAndSet(true)) return

      // Pushes IdeaRdLoggerFactor onto the rd Statics stack for ILoggerFactory. Nothing here pops
      // it.
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)

      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      // The three lookups use the same findMethod arguments and differ only in the arguments they
      // pass. Each result is cast to String? and may be null.
      val portArguments = ReflectionSupport.argumentsOf(decryptString(-1413852090 - 12425, -1413852090 - 1990, seed))
      val portLookup = ReflectionSupport.findMethod(9035938792767845992L, key)
      val portText = try {
        portLookup.invoke(null, *portArguments) as String?
      }
      catch (e: InvocationTargetException) {
        // Rethrows the exception raised inside the invoked method rather than the reflection
        // wrapper, so the outer catch logs the real cause.
        throw e.targetException
      }
      // A missing or non-numeric value yields null, which skips connection registration rather
      // than failing.
      val port = portText?.toIntOrNull()

      val trackingArguments = ReflectionSupport.argumentsOf(decryptString(-1413852090 - 12426, 1413852090 + 9758, seed))
      val trackingLookup = ReflectionSupport.findMethod(9035938792767845992L, key)
      val tracking = try {
        trackingLookup.invoke(null, *trackingArguments) as String?
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }

      val pathArguments = ReflectionSupport.argumentsOf(decryptString(-1413852090 - 12423, -1413852090 - 12538, seed))
      val pathLookup = ReflectionSupport.findMethod(9035938792767845992L, key)
      val pathText = try {
        pathLookup.invoke(null, *pathArguments) as String?
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
      // Relative paths are resolved against the process working directory here, once, so later
      // logging and file operations all use the same absolute path.
      val pathToBootstrap = pathText?.let { Path.of(it).toAbsolutePath() }

      // Port and bootstrap path are mutually exclusive. error throws IllegalStateException, which
      // the outer catch logs, so neither action runs when both are set.
      if ((port != null && pathToBootstrap != null)) error(decryptString(-1413852090 - 12424, 1413852090 + 8114, seed))
      if (port != null) {
        logger.info(decryptString(-1413852090 - 12429, 1413852090 - 3576, seed) + port +
                    decryptString(-1413852090 - 12430, 1413852090 + 6777, seed) + tracking)

        val reporter = CodeWithMeReporter.getInstance(project)
        // Without a tracking value, a fixed name from the string table is registered for the port.
        val connectionName = tracking ?: decryptString(-1413852090 - 12427, -1413852090 - 7888, seed)
        reporter.registerConnection(connectionName, port)
      }

      // Without a bootstrap path the work ends here. This is the normal exit after a port
      // registration.
      val filePathToBootstrap = pathToBootstrap ?: return
      logger.info(decryptString(-1413852090 - 12428, 1413852090 + 4432, seed) + filePathToBootstrap)

      if (Files.exists(filePathToBootstrap)) {
        logger.info("$filePathToBootstrap" + decryptString(-1413852090 - 12433, 1413852090 + 10195, seed))

        // Consume the existing file by moving it aside and deleting it
        val tmpFile: Path = Files.createTempFile(filePathToBootstrap.parent, "",
                                                 decryptString(-1413852090 - 12434, 1413852090 - 8448, seed)).toAbsolutePath()
        Files.move(filePathToBootstrap, tmpFile, StandardCopyOption.REPLACE_EXISTING)
        logger.info(decryptString(-1413852090 - 12437, 1413852090 + 19601, seed) + filePathToBootstrap +
                    decryptString(-1413852090 - 12438, -1413852090 - 8796, seed) + tmpFile)
        Files.delete(tmpFile)
        logger.info(decryptString(-1413852090 - 12435, -1413852090 - -4004, seed) + tmpFile)
      }

      // A missing service ends the run with a RuntimeException carrying the class name, its class
      // loader and the current client id, which the outer catch logs.
      val codeWithMeSystemSettings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
                                     ?: throw RuntimeException(decryptString(-1413852090 - 12436, -1413852090 - 8825, seed) +
                                                               CodeWithMeSystemSettings::class.java.name +
                                                               decryptString(-1413852090 - 12441, -1413852090 - 21553, seed) +
                                                               CodeWithMeSystemSettings::class.java.classLoader +
                                                               decryptString(-1413852090 - 12442, 1413852090 + 12999, seed) +
                                                               ClientId.currentOrNull + ")")
      // first suspends until the flow emits a value other than Loading, so the when below only
      // sees a settled configuration.
      val lobbyServerConfiguration = codeWithMeSystemSettings.currentConfig.first { config ->
        config != LobbyServerConfiguration.Loading
      }

      val lobbyServer = when (lobbyServerConfiguration) {
        // Disabled and Enterprise configurations end the run through error, and the outer catch
        // logs them.
        LobbyServerConfiguration.Disabled -> error(decryptString(-1413852090 - 12439, -1413852090 - 5369, seed))
        is LobbyServerConfiguration.Enterprise -> error(decryptString(-1413852090 - 12440, -1413852090 - 3462, seed))
        is LobbyServerConfiguration.Public -> {
          // The settings store is updated only when the URL is editable and equals
          // DEFAULT_LOBBY_URL; otherwise the stored URL is left untouched.
          if (lobbyServerConfiguration.url.isEditable) {
            val url = lobbyServerConfiguration.url.serverURL
            if (url == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
              logger.error(decryptString(-1413852090 - 12445, 1413852090 - 10992, seed))
              val codeWithMeSystemSettings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
                                             ?: throw RuntimeException(decryptString(-1413852090 - 12446, -1413852090 - 9634, seed) +
                                                                       CodeWithMeSystemSettings::class.java.name +
                                                                       decryptString(-1413852090 - 12443, -1413852090 - -3066, seed) +
                                                                       CodeWithMeSystemSettings::class.java.classLoader +
                                                                       decryptString(-1413852090 - 12444, 1413852090 + 17114, seed) +
                                                                       ClientId.currentOrNull + ")")
              // URL throws MalformedURLException if the decoded text is not a valid URL, and the
              // outer catch would log it.
              codeWithMeSystemSettings.setLobbyUrlToPropertiesComponent(URL(decryptString(-1413852090 - 12449, 1413852090 + 6252, seed)))
            }
          }
          // Uses serverURL from the snapshot returned by first, not the URL just stored, so
          // lobbyServer for this run keeps the snapshot value.
          lobbyServerConfiguration.url.serverURL
        }
        // first has already excluded Loading. This branch keeps the when expression exhaustive
        // over the configuration type.
        LobbyServerConfiguration.Loading -> error(decryptString(-1413852090 - 12450, 1413852090 + 10885, seed))
      }

      logger.info(decryptString(-1413852090 - 12447, 1413852090 - 10571, seed) + lobbyServer)
      val reporter = CodeWithMeReporter.getInstance(project)
      // Waits at most one minute. A timeout, or a failure inside the future, surfaces as an
      // exception that the outer catch logs, and then no file is written.
      val lobbyHostEndpoint: URI = reporter.requestLobbyEndpoint().toCompletableFuture().get(1, TimeUnit.MINUTES)
      logger.info(decryptString(-1413852090 - 12448, -1413852090 - 16650, seed) + lobbyHostEndpoint +
                  decryptString(-1413852090 - 12453, 1413852090 + 15511, seed) + filePathToBootstrap)
      // writeText creates the file or replaces its content, writing the URI in the platform
      // default format of URI.toString.
      filePathToBootstrap.writeText(lobbyHostEndpoint.toString())

      logger.info(decryptString(-1413852090 - 12451, -1413852090 - -9637, seed) + lobbyHostEndpoint +
                  decryptString(-1413852090 - 12452, -1413852090 - 10602, seed) + filePathToBootstrap)

    }
    catch (e: Throwable) {
      // Catches Throwable, so the error calls above, reflection failures, I/O errors and timeouts
      // all end as one logged error with the message prefixed.
      Logger.getInstance(javaClass).error(decryptString(-1413852090 - 12457, 1413852090 + 17322, seed) + e.message, e)
    }
  }

  companion object {
    /**
     * Must be declared before the fields that call decryptString, because companion initializers
     * run in order and decryptString reads both arrays.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * The cache has 38 slots, matching unpackStrings, and a null slot means the entry has not been
     * decoded yet.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(38)

    /**
     * Decoded once when the companion is initialized and exposed as a static Java field, using a
     * seed separate from the one in execute.
     */
    @JvmField
    val propertyKey: String = decryptString(-941918643, 941927623, 66334827948412L.toInt())
    @JvmField
    val propertyName: String = decryptString(-941918646, -941948264, 66334827948412L.toInt())
    private val settingsName: String = decryptString(-941918645, -941917286, 66334827948412L.toInt())

    private val logger: Logger = Logger.getInstance(CodeWithMeStartupActivity::class.java)
    /**
     * Process-wide and never reset.
     */
    private val started = AtomicBoolean(false)

    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(38)
      // The second block starts writing at the count returned by the first, so the two blocks fill
      // consecutive slots of the same array.
      val count = unpackBlock("", 43, 90, result, 0)
      unpackBlock("", 28, 46, result, count)
      return result
    }

    // The first chunk of a block has the given length; every further chunk is prefixed with its length
    private fun unpackBlock(packed: String, firstLength: Int, xorBase: Int, target: Array<String?>, start: Int): Int {
      // count is the next free slot in target, and its final value is returned so a caller can
      // chain blocks.
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        var k = 0
        // Uses a do-while, so a chunk must hold at least one char, since chars[0] is touched
        // before the size check.
        do {
          // The mask cycles with period 7 over the chunk position. For example, with xorBase 90 at
          // k = 0 the char is xored with 90 xor 31 = 69.
          val mask = when (k % 7) {
            0 -> 31
            1 -> 62
            2 -> 84
            3 -> 36
            4 -> 84
            5 -> 29
            else -> 76
          }
          chars[k] = (chars[k].code xor (xorBase xor mask)).toChar()
          k++
        } while (k < chars.size)
        target[count++] = String(chars).intern()
        position += length
        // Stops once the position reaches the end of the packed text. Otherwise the next char is
        // read as the length of the following chunk.
        if (position >= packed.length) return count
        length = packed[position].code
        position++
      }
    }

    // Decodes the table entry selected by id and seed, caching the result
    private fun decryptString(id: Int, salt: Int, seed: Int): String {
      // id, seed and a constant are xored and masked to 16 bits. The result must fall within
      // 0..37, or the array access throws.
      val index = (id xor seed xor 0x5f12) and 0xffff
      if (decryptedStrings[index] == null) {
        // The entry must exist in encryptedStrings, because the non-null assertion throws on a
        // null slot.
        val chars: CharArray = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first char picks one of 256 key bytes from this table. For example,
        // a first char code of 65 selects 173.
        val keyByte: Int = when (chars[0].code and 255) {
          0 -> 62
          1 -> 242
          2 -> 67
          3 -> 158
          4 -> 216
          5 -> 4
          6 -> 117
          7 -> 33
          8 -> 53
          9 -> 177
          10 -> 73
          11 -> 55
          12 -> 243
          13 -> 86
          14 -> 59
          15 -> 241
          16 -> 218
          17 -> 119
          18 -> 90
          19 -> 78
          20 -> 44
          21 -> 178
          22 -> 133
          23 -> 61
          24 -> 148
          25 -> 105
          26 -> 118
          27 -> 28
          28 -> 93
          29 -> 233
          30 -> 80
          31 -> 46
          32 -> 27
          33 -> 110
          34 -> 1
          35 -> 91
          36 -> 8
          37 -> 135
          38 -> 111
          39 -> 5
          40 -> 32
          41 -> 104
          42 -> 31
          43 -> 122
          44 -> 155
          45 -> 235
          46 -> 151
          47 -> 238
          48 -> 152
          49 -> 144
          50 -> 189
          51 -> 102
          52 -> 52
          53 -> 211
          54 -> 194
          55 -> 21
          56 -> 17
          57 -> 214
          58 -> 43
          59 -> 200
          60 -> 6
          61 -> 77
          62 -> 204
          63 -> 172
          64 -> 129
          65 -> 173
          66 -> 100
          67 -> 198
          68 -> 14
          69 -> 101
          70 -> 96
          71 -> 223
          72 -> 63
          73 -> 112
          74 -> 195
          75 -> 106
          76 -> 75
          77 -> 246
          78 -> 150
          79 -> 25
          80 -> 156
          81 -> 71
          82 -> 220
          83 -> 186
          84 -> 191
          85 -> 19
          86 -> 11
          87 -> 12
          88 -> 7
          89 -> 114
          90 -> 37
          91 -> 171
          92 -> 215
          93 -> 99
          94 -> 183
          95 -> 82
          96 -> 116
          97 -> 253
          98 -> 197
          99 -> 137
          100 -> 40
          101 -> 226
          102 -> 225
          103 -> 125
          104 -> 142
          105 -> 134
          106 -> 247
          107 -> 180
          108 -> 145
          109 -> 250
          110 -> 85
          111 -> 65
          112 -> 39
          113 -> 182
          114 -> 57
          115 -> 76
          116 -> 35
          117 -> 175
          118 -> 42
          119 -> 66
          120 -> 236
          121 -> 252
          122 -> 127
          123 -> 166
          124 -> 176
          125 -> 205
          126 -> 206
          127 -> 244
          128 -> 187
          129 -> 136
          130 -> 249
          131 -> 163
          132 -> 255
          133 -> 47
          134 -> 210
          135 -> 169
          136 -> 41
          137 -> 2
          138 -> 188
          139 -> 15
          140 -> 209
          141 -> 50
          142 -> 245
          143 -> 120
          144 -> 95
          145 -> 45
          146 -> 81
          147 -> 58
          148 -> 89
          149 -> 107
          150 -> 79
          151 -> 199
          152 -> 30
          153 -> 87
          154 -> 84
          155 -> 20
          156 -> 109
          157 -> 159
          158 -> 60
          159 -> 251
          160 -> 221
          161 -> 184
          162 -> 161
          163 -> 239
          164 -> 83
          165 -> 131
          166 -> 3
          167 -> 179
          168 -> 36
          169 -> 219
          170 -> 88
          171 -> 54
          172 -> 153
          173 -> 29
          174 -> 227
          175 -> 121
          176 -> 124
          177 -> 38
          178 -> 157
          179 -> 185
          180 -> 94
          181 -> 231
          182 -> 140
          183 -> 126
          184 -> 49
          185 -> 24
          186 -> 170
          187 -> 132
          188 -> 217
          189 -> 232
          190 -> 228
          191 -> 162
          192 -> 222
          193 -> 10
          194 -> 230
          195 -> 9
          196 -> 113
          197 -> 196
          198 -> 254
          199 -> 97
          200 -> 56
          201 -> 229
          202 -> 18
          203 -> 74
          204 -> 123
          205 -> 23
          206 -> 167
          207 -> 146
          208 -> 22
          209 -> 248
          210 -> 48
          211 -> 203
          212 -> 207
          213 -> 92
          214 -> 16
          215 -> 69
          216 -> 237
          217 -> 130
          218 -> 174
          219 -> 115
          220 -> 193
          221 -> 139
          222 -> 234
          223 -> 70
          224 -> 138
          225 -> 143
          226 -> 202
          227 -> 240
          228 -> 212
          229 -> 208
          230 -> 165
          231 -> 98
          232 -> 26
          233 -> 68
          234 -> 103
          235 -> 72
          236 -> 201
          237 -> 128
          238 -> 224
          239 -> 141
          240 -> 149
          241 -> 190
          242 -> 13
          243 -> 181
          244 -> 192
          245 -> 213
          246 -> 160
          247 -> 147
          248 -> 164
          249 -> 168
          250 -> 64
          251 -> 154
          252 -> 34
          253 -> 0
          254 -> 108
          else -> 51
        }
        // The low byte of salt xor seed starts the key for even positions, and the next byte
        // starts the key for odd positions; each is reduced by keyByte, wrapping into 0..255.
        val mixed = salt xor seed
        var evenKey: Int = (mixed and 255) - keyByte
        // Wraps a negative difference. For example, a low byte of 10 with keyByte 62 gives -52,
        // which becomes 204.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey: Int = ((mixed and 65535) ushr 8) - keyByte
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and mixes in the char just decoded, so each key
            // depends on all earlier decoded chars of the same parity. For example, key 204
            // followed by decoded 'a' (97) gives 153 xor 97 = 248.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 255
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 255
          }
        }
        // Later calls with the same index return this cached, interned string without decoding
        // again.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
