package com.intellij.platform.split.connection.handshake2

import com.intellij.platform.split.connection.handshake.Bootstrap
import com.intellij.platform.split.connection.handshake.ObservableProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import java.util.concurrent.atomic.AtomicReference

/** Guards a connection's state while its handshake runs: the steps of the handshake, its transport and the published session. */
internal interface StateGuard {
  val name: String
  val isPrimary: Boolean
  val state: ObservableProperty
  val connected: IPropertyView<Boolean>
  val sessionSlot: AtomicReference<SessionSlot?>

  suspend fun awaitConnectionState(): Bootstrap
  fun isAccepted(state: Bootstrap): Boolean
  suspend fun prepare(isPrimary: Boolean)
  suspend fun sendPending(isPrimary: Boolean, pending: List<ByteArray>)
  suspend fun awaitReady()
  fun applyRole(isPrimary: Boolean)
  fun requireTransport(): HandshakeTransport
  fun fail(e: Throwable)
  fun close()
}
