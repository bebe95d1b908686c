package com.intellij.platform.split.connection.handshake.protocol.frames

/** A numbered frame of payload, with the number of the last frame its sender had received. */
class DataFrame(private val number: Int, private val confirmedNumber: Int, private val bytes: ByteArray) : Frame {
  fun number(): Int = number

  fun confirmedNumber(): Int = confirmedNumber

  fun size(): Int = bytes.size

  override fun toString(): String = "DataFrame(number=$number, confirmed=$confirmedNumber, ${bytes.size} bytes)"
}
