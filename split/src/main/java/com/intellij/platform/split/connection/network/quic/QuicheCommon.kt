package com.intellij.platform.split.connection.network.quic

import com.ochafik.lang.jnaerator.runtime.NativeSize
import java.io.IOException

/** Conversions and error codes of the native QUIC library. */
object QuicheCommon {
  /** The library's "nothing more to do" code. */
  private const val QUICHE_ERR_DONE = -1L

  fun toBoolean(value: Byte): Boolean = value != 0.toByte()

  fun toByte(value: Boolean): Byte = if (value) 1 else 0

  fun toNativeSize(value: Int): NativeSize = NativeSize(value.toLong())

  fun isQuicheErrDone(code: Long): Boolean = code == QUICHE_ERR_DONE

  fun getQuicheErrorName(code: Number): String = "quiche error ${code.toLong()}"

  /** Throws when [code] is a library error; [operation] names the call. */
  fun assertQuicheError(operation: String, code: Long) {
    if (code < 0) throw IOException("$operation: ${getQuicheErrorName(code)}")
  }
}
