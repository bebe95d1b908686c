/*
 * Runs a local SSH agent endpoint on a background daemon thread and forwards what clients ask it
 * to a remote agent through SshAgentConnection. The endpoint is a Unix domain socket or a Windows
 * named pipe, picked by operating system. Clients are accepted one at a time and each sends
 * length-prefixed agent messages. Identity and sign requests are relayed and their answers written
 * back, while every other command gets a failure byte. start() launches the thread and suspends
 * until the endpoint is open or has failed, and lifetime termination closes the endpoint, which
 * ends the accept loop.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly

class SshAgentForwarder(val lifetime: Lifetime, private val sshRemoteAgentProxy: SshAgentConnection, private val ipcKeyToReuse: String?) {
	companion object {
		/**
		 * Sizes both the packed table and the decode cache, so every index that decodeString
		 * computes must fall below it.
		 */
		private const val STRING_COUNT = 34

		// Encoded message table, unpacked once when the class is loaded
		private val encodedStrings: Array<String?> = unpackStringTable()
		/**
		 * Holds each string after its first decode, so later calls with the same index skip the
		 * work.
		 */
		private val decodedStrings = arrayOfNulls<String>(STRING_COUNT)

		private val logger = Logger.getInstance(SshAgentForwarder::class.java)
		/**
		 * Chosen once when the class initializes; on an OS that is neither Unix nor Windows,
		 * error() throws during initialization and the class cannot be used there.
		 */
		val ipcFactory: SshAgentIpcFactory = when {
			SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
			SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
			else -> error(decodeString(629988329, 629976952, 629965748))
		}

		/**
		 * Cuts the packed data into chunks, XORs each char with chunkKey xor a position mask, and
		 * stores one interned string per chunk in order.
		 */
		private fun unpackStringTable(): Array<String?> {
			val table = arrayOfNulls<String>(STRING_COUNT)
			var count = 0
			var data = ""
			var chunkLength = 8
			var chunkKey = 56
			// Starts at -1 because the loop increments before slicing, and that increment also
			// steps past each length char.
			var position = -1
			var lastPart = false
			while (true) {
				position++
				val chars = data.substring(position, position + chunkLength).toCharArray()
				var j = 0
				do {
					// The mask repeats every seven chars: char 0 and char 7 both use 121.
					val mask = when (j % 7) {
						0 -> 121
						1 -> 5
						2 -> 13
						3 -> 123
						4 -> 112
						5 -> 36
						else -> 111
					}
					chars[j] = (chars[j].code xor (chunkKey xor mask)).toChar()
					j++
				} while (j < chars.size)
				// Each chunk fills the next slot, so the packed data may hold at most STRING_COUNT
				// chunks.
				table[count++] = String(chars).intern()
				position += chunkLength
				if (position < data.length) {
					// The next chunk length is stored right before the chunk
					chunkLength = data[position].code
				} else if (!lastPart) {
					data = ""
					chunkLength = 16
					chunkKey = 92
					position = -1
					lastPart = true
				} else {
					break
				}
			}
			return table
		}

		private fun decodeString(selector: Int, key: Int, seed: Int): String {
			// Only the low 16 bits of the combined values are used as the table index.
			val index = (selector xor seed xor 0x587c) and 0xffff
			val cached = decodedStrings[index]
			if (cached != null) {
				return cached
			}
			val chars = encodedStrings[index]!!.toCharArray()
			// The low byte of the first encoded char selects a shift from this 256-entry lookup,
			// and that shift offsets both starting keys.
			val shift = when (chars[0].code and 0xff) {
				0 -> 152
				1 -> 192
				2 -> 213
				3 -> 19
				4 -> 104
				5 -> 118
				6 -> 231
				7 -> 162
				8 -> 26
				9 -> 49
				10 -> 252
				11 -> 58
				12 -> 16
				13 -> 127
				14 -> 21
				15 -> 225
				16 -> 12
				17 -> 106
				18 -> 91
				19 -> 185
				20 -> 190
				21 -> 180
				22 -> 114
				23 -> 163
				24 -> 23
				25 -> 205
				26 -> 75
				27 -> 2
				28 -> 36
				29 -> 134
				30 -> 34
				31 -> 246
				32 -> 28
				33 -> 253
				34 -> 209
				35 -> 101
				36 -> 48
				37 -> 53
				38 -> 169
				39 -> 55
				40 -> 0
				41 -> 73
				42 -> 234
				43 -> 197
				44 -> 72
				45 -> 99
				46 -> 20
				47 -> 5
				48 -> 221
				49 -> 238
				50 -> 60
				51 -> 139
				52 -> 11
				53 -> 158
				54 -> 71
				55 -> 92
				56 -> 219
				57 -> 30
				58 -> 223
				59 -> 82
				60 -> 35
				61 -> 171
				62 -> 243
				63 -> 154
				64 -> 199
				65 -> 201
				66 -> 131
				67 -> 86
				68 -> 224
				69 -> 15
				70 -> 108
				71 -> 78
				72 -> 123
				73 -> 94
				74 -> 144
				75 -> 216
				76 -> 100
				77 -> 251
				78 -> 148
				79 -> 210
				80 -> 239
				81 -> 153
				82 -> 4
				83 -> 47
				84 -> 10
				85 -> 147
				86 -> 111
				87 -> 87
				88 -> 133
				89 -> 143
				90 -> 74
				91 -> 132
				92 -> 105
				93 -> 229
				94 -> 77
				95 -> 217
				96 -> 187
				97 -> 193
				98 -> 146
				99 -> 69
				100 -> 124
				101 -> 244
				102 -> 129
				103 -> 103
				104 -> 245
				105 -> 90
				106 -> 113
				107 -> 81
				108 -> 184
				109 -> 228
				110 -> 178
				111 -> 22
				112 -> 181
				113 -> 98
				114 -> 65
				115 -> 161
				116 -> 50
				117 -> 215
				118 -> 41
				119 -> 8
				120 -> 177
				121 -> 194
				122 -> 25
				123 -> 206
				124 -> 236
				125 -> 196
				126 -> 76
				127 -> 195
				128 -> 255
				129 -> 151
				130 -> 156
				131 -> 191
				132 -> 138
				133 -> 52
				134 -> 135
				135 -> 3
				136 -> 140
				137 -> 240
				138 -> 51
				139 -> 241
				140 -> 164
				141 -> 83
				142 -> 64
				143 -> 137
				144 -> 67
				145 -> 45
				146 -> 172
				147 -> 237
				148 -> 79
				149 -> 29
				150 -> 80
				151 -> 62
				152 -> 170
				153 -> 235
				154 -> 44
				155 -> 166
				156 -> 179
				157 -> 168
				158 -> 13
				159 -> 27
				160 -> 63
				161 -> 173
				162 -> 46
				163 -> 242
				164 -> 167
				165 -> 200
				166 -> 126
				167 -> 222
				168 -> 207
				169 -> 59
				170 -> 102
				171 -> 220
				172 -> 227
				173 -> 254
				174 -> 120
				175 -> 61
				176 -> 39
				177 -> 136
				178 -> 202
				179 -> 145
				180 -> 40
				181 -> 31
				182 -> 121
				183 -> 43
				184 -> 211
				185 -> 18
				186 -> 174
				187 -> 96
				188 -> 203
				189 -> 95
				190 -> 115
				191 -> 119
				192 -> 117
				193 -> 14
				194 -> 84
				195 -> 88
				196 -> 125
				197 -> 248
				198 -> 112
				199 -> 226
				200 -> 7
				201 -> 212
				202 -> 110
				203 -> 70
				204 -> 247
				205 -> 17
				206 -> 208
				207 -> 232
				208 -> 214
				209 -> 157
				210 -> 218
				211 -> 109
				212 -> 160
				213 -> 93
				214 -> 250
				215 -> 54
				216 -> 150
				217 -> 176
				218 -> 57
				219 -> 85
				220 -> 128
				221 -> 24
				222 -> 97
				223 -> 141
				224 -> 188
				225 -> 249
				226 -> 165
				227 -> 183
				228 -> 37
				229 -> 68
				230 -> 175
				231 -> 204
				232 -> 230
				233 -> 107
				234 -> 189
				235 -> 66
				236 -> 56
				237 -> 122
				238 -> 116
				239 -> 9
				240 -> 38
				241 -> 186
				242 -> 1
				243 -> 142
				244 -> 155
				245 -> 159
				246 -> 42
				247 -> 32
				248 -> 182
				249 -> 33
				250 -> 89
				251 -> 6
				252 -> 233
				253 -> 149
				254 -> 198
				else -> 130
			}
			// The low byte of key xor seed seeds the even positions and the next byte seeds the
			// odd ones.
			val mixed = key xor seed
			var evenKey = (mixed and 0xff) - shift
			// Keeps the key in 0..255, e.g. a low byte of 10 with shift 30 gives -20, which
			// becomes 236.
			if (evenKey < 0) {
				evenKey += 256
			}
			var oddKey = ((mixed and 0xffff) ushr 8) - shift
			if (oddKey < 0) {
				oddKey += 256
			}
			// Even and odd positions use two independent running keys.
			for (i in chars.indices) {
				if (i % 2 == 0) {
					chars[i] = (chars[i].code xor evenKey).toChar()
					// Rotates the 8-bit key right by three and mixes in the char just decoded, so
					// each char's key depends on the chars before it.
					evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
				} else {
					chars[i] = (chars[i].code xor oddKey).toChar()
					oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
				}
			}
			val decoded = String(chars).intern()
			decodedStrings[index] = decoded
			return decoded
		}
	}

	/**
	 * Closing on termination is what stops a running accept loop; a failure to close is logged
	 * instead of thrown into the lifetime.
	 */
	init {
		lifetime.onTermination {
			runCatching {
				close()
			}.getOrLogException(logger)
		}
	}

	/**
	 * A supplied key is reused only if no endpoint already exists under it, otherwise a fresh one
	 * is generated. A null key always generates a new one.
	 */
	val ipcKey: String by lazy {
		ipcKeyToReuse?.takeIf { ipcFactory.exists(it).not() } ?: ipcFactory.generateKey()
	}

    /**
     * Created on first access, so even close() from lifetime termination creates the endpoint
     * object if start() never ran.
     */
    private val agentIpc: SshAgentIpc by lazy { ipcFactory.create(ipcKey) }

	/**
	 * Not started until start(); as a daemon it does not keep the JVM alive, and anything escaping
	 * startForwarding is logged here.
	 */
	private val forwardingThread: Thread = thread(start = false, isDaemon = true, name = decodeString(1504745476, 1504751552, 1504755834)) {
		try {
			startForwarding()
		} catch (err: Throwable) {
			logger.error(decodeString(-1527658349, 1527650825, -1527672592), err)
		}
	}

	/**
	 * Bridges the thread and start(): it completes once the endpoint opens, or exceptionally if
	 * opening fails.
	 */
	private val agentStarted = CompletableDeferred<Unit>()

	@TestOnly
	fun getSshAgentIpc(): SshAgentIpc {
		return agentIpc
	}

	/**
	 * Opens the endpoint, then accepts and serves clients until the lifetime ends or the endpoint
	 * closes, and in every case closes and cleans it up.
	 */
	private fun startForwarding() {
		try {
			agentIpc.open()
			agentStarted.complete(Unit)
			logger.info(decodeString(249181575, -249195392, 249196024))

			// The condition is checked only between clients, because accept() blocks until a
			// client connects.
			while (lifetime.isAlive && agentIpc.isOpen()) {
				try {
					// A new client is accepted only after the previous one has finished, so
					// clients are served one after another.
					agentIpc.accept().use { agentIncomingMessageStreams ->
						logger.info(decodeString(249181568, -249184268, 249196024))
						try {
							processAcceptedIPC(agentIncomingMessageStreams)
						} catch (e: ClosedChannelException) {
							throw e
						} catch (e: Throwable) {
							logger.error(decodeString(249181569, -249170631, 249196024), e)
						}
					}
				} catch (e: ClosedChannelException) {
					logger.info(decodeString(249181570, -249171175, 249196024) + agentIpc.key + decodeString(249181571, -249183612, 249196024) + e.message)
					break
				}
			}
		} catch (e: IOException) {
			// If open() already succeeded, this call leaves the deferred unchanged, since a
			// CompletableDeferred completes only once.
			agentStarted.completeExceptionally(e)
			logger.error(decodeString(249181583, 249192815, 249196024), e)
		} catch (e: Throwable) {
			agentStarted.completeExceptionally(e)
			logger.error(decodeString(249181579, 249174107, 249196024), e)
		} finally {
			// Close and cleanup are guarded separately, so cleanup still runs when close throws.
			try {
				agentIpc.close()
			} catch (e: IOException) {
				logger.error(decodeString(249181576, 249199176, 249196024), e)
			}
			logger.trace(decodeString(249181577, -249171832, 249196024) + agentIpc.key)
			try {
				agentIpc.cleanup()
			} catch (e: Throwable) {
				logger.warn(decodeString(249181578, -249178334, 249196024) + e.message)
			}
		}
	}

	/**
	 * Each frame is a 4-byte big-endian length followed by that many bytes, and frames are read
	 * until the client disconnects.
	 */
	private fun processAcceptedIPC(agentIncomingMessageStreams: SshAgentIpc.Streams) {
		DataInputStream(agentIncomingMessageStreams.inputStream).use { incomingMessageStream ->
			DataOutputStream(agentIncomingMessageStreams.outputStream).use { dataOutputStream ->
				try {
					while (true) {
						val msgSize = incomingMessageStream.readInt()
						if (logger.isTraceEnabled)
							logger.trace(decodeString(-786907876, 786919403, -786897552) + msgSize)
						// Each body is parsed from its own buffer, so a handler cannot read into
						// the next frame.
						val msgBuffer = incomingMessageStream.readNBytes(msgSize)
						ByteArrayInputStream(msgBuffer).let { inputStream ->
							DataInputStream(inputStream)
						}.use { singleIncomingMessageStream ->
							processIncomingMessage(singleIncomingMessageStream, dataOutputStream)
						}
					}
				} catch (e: EOFException) {
					// End of stream means the client hung up; the method returns and the accept
					// loop continues.
					logger.info(decodeString(-786907875, 786916150, -786897552))
				} catch (e: ClosedChannelException) {
					logger.info(decodeString(-786907874, -786895174, -786897552))
					// Rethrown so the accept loop in startForwarding stops.
					throw e
				} catch (e: Throwable) {
					logger.error(decodeString(-786907873, 786894663, -786897552), e)
				}
			}
		}
	}

	private fun processIncomingMessage(
		incomingMessageStream: DataInputStream,
		dataOutputStream: DataOutputStream
	) {
		// The reply is built in a buffer first so its length can be written ahead of it.
		val commandId = incomingMessageStream.readByte()
		val singleOutcomingMessageStream = ByteArrayOutputStream()
		DataOutputStream(singleOutcomingMessageStream).let { outcomingStream ->
			when (commandId) {
				SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090145, 1651095269, 1651112585))
					// The payload is read with a 2-byte length prefix and modified UTF-8, logged
					// only, and answered with a failure.
					val data = incomingMessageStream.readUTF()
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090144, -1651101208, 1651112585) + data)
					outcomingStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
				}

				SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090147, -1651098740, 1651112585))
					// If the remote call fails, the client still gets an identities answer, but
					// with zero keys.
					val keys = try {
						val requesterProcessInfo = agentIpc.requesterProcessInfo
						sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(requesterProcessInfo))
					} catch (e: Throwable) {
						logger.warn(decodeString(1651090146, -1651086316, 1651112585), e)
						emptyList()
					}
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090157, 1651101511, 1651112585))
					outcomingStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
					// Layout: key count, then for each key a length-prefixed blob and a
					// length-prefixed comment.
					outcomingStream.writeInt(keys.size)
					keys.forEach {
						val (pubKey, comment) = it
						outcomingStream.writeInt(pubKey.size)
						outcomingStream.write(pubKey)
						outcomingStream.writeInt(comment.size)
						outcomingStream.write(comment)
					}
				}

				SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090156, 1651090371, 1651112585))
					// Layout: length-prefixed key, length-prefixed data, then a 4-byte flags value
					// taken as unsigned.
					val keyForSign = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
					val data = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
					val flags = incomingMessageStream.readInt().toUInt()
					val requesterProcessInfo = agentIpc.requesterProcessInfo
					// Unlike the identities branch, an exception here is not caught locally: it
					// reaches processAcceptedIPC, which logs it and ends that client's connection
					// without a reply.
					val result = sshRemoteAgentProxy.sign(
						SignRequestArg(
							keyForSign,
							data,
							flags,
							requesterProcessInfo,
							null
						)
					)
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090159, -1651107894, 1651112585))
					when (result) {
						is SuccessSignRequestResult -> {
							if (logger.isTraceEnabled)
								logger.trace(decodeString(1651090158, -1651108377, 1651112585))
							outcomingStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
							outcomingStream.writeInt(result.signature.size)
							outcomingStream.write(result.signature)
						}

						is FailureSignRequestResult -> {
							if (logger.isTraceEnabled)
								logger.trace(decodeString(1651090153, 1651102997, 1651112585))
							outcomingStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
						}
					}
				}

				else -> {
					if (logger.isTraceEnabled)
						logger.trace(decodeString(1651090152, -1651086543, 1651112585) + commandId)
					outcomingStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
				}
			}
		}
		// The reply frame uses the same layout as requests: length first, then the bytes.
		val resultArray: ByteArray = singleOutcomingMessageStream.toByteArray()
		dataOutputStream.writeInt(resultArray.size)
		dataOutputStream.write(resultArray)
	}

	suspend fun start() {
		// Only a running thread is rejected here; starting a thread that has already finished
		// throws from Thread.start itself.
		require(!forwardingThread.isAlive) { decodeString(-1132663073, 1132682341, -1132677443) }
		forwardingThread.start()
		// Resumes when the endpoint is open, or rethrows the exception that made opening fail.
		agentStarted.await()
	}

	fun waitFor(timeoutMs: Long) {
		// Per Thread.join, a timeout of 0 waits without limit.
		forwardingThread.join(timeoutMs)
	}

	fun isAlive(): Boolean {
		return forwardingThread.isAlive
	}

	/**
	 * The forwarding loop treats a ClosedChannelException as its signal to stop, which is how this
	 * call ends serving.
	 */
	@Throws(IOException::class)
	fun close() {
		agentIpc.close()
	}
}
