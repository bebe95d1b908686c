package com.intellij.platform.split.connection.network.quic

import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import java.net.InetSocketAddress

/** A socket address in the native form the QUIC library takes: address bytes then the port. */
class QuicheSockAddr(address: InetSocketAddress) {
  private val bytes = address.address.address + byteArrayOf((address.port shr 8).toByte(), address.port.toByte())

  val quicheSockAddr: Pointer = Memory(bytes.size.toLong()).apply { write(0, bytes, 0, bytes.size) }

  val nativeSize: NativeSize = NativeSize(bytes.size.toLong())

  fun size(): NativeSize = nativeSize
}

val InetSocketAddress.quicheSockAddr: QuicheSockAddr get() = QuicheSockAddr(this)
