package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.handshake.Bootstrap
import com.intellij.platform.split.connection.handshake.ObservableProperty
import java.util.concurrent.BlockingDeque

internal val logger: Logger = Logger.getInstance(QuicStreamTransport::class.java)

internal fun stateChangeMessage(prev: Bootstrap?, new: Bootstrap): String = "QUIC connection state: $prev -> $new"

/** A stream transport over QUIC: its connection state and the queues of received, outgoing and wake-up items. */
internal abstract class QuicStreamTransport {
  abstract val name: String
  abstract val connected: ObservableProperty
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>
}

/** The QUIC connection did not answer in time. */
class QuicTimeoutException(message: String) : Exception(message)
