package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.Lifetime
import org.ice4j.TransportAddress
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.stack.TransactionID
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlin.time.Duration

/** A client of a TURN server; keeps the lifetime the server last granted its allocation and when that lifetime runs out. */
internal class TurnClient(private val clock: () -> Long = System::currentTimeMillis) {
  @Volatile
  var allocationLifetime: Duration = Duration.ZERO
    private set

  @Volatile
  var allocationExpiresAt: Long = 0
    private set

  fun updateAllocationLifetime(lifetime: Duration) {
    allocationLifetime = lifetime
    allocationExpiresAt = clock() + lifetime.inWholeMilliseconds
  }

  /** The allocation the server granted: its relayed address, the lifetime it lives in, whether it is due for a refresh. */
  class Allocation(val relayedAddress: TransportAddress?, val lifetime: Lifetime, val isRefreshRequired: Boolean)

  /** A channel bound to a peer. */
  class PeerChannel(val channelNumber: Char, val peerAddress: InetSocketAddress, val isRefreshRequired: Boolean)

  /** The client's socket: the peers bound to its channels. */
  class Socket {
    val peersByChannel = ConcurrentHashMap<Char, PeerChannel>()
  }

  val isKeepAliveThreadRunning = AtomicBoolean()

  val socket = Socket()

  /** Requests waiting to go to the server. */
  val outgoing = ConcurrentLinkedQueue<Message>()

  @Volatile
  var activeAllocation: Allocation? = null

  fun getActiveAllocationOrNull(): Allocation? = activeAllocation

  fun refreshAllocation() {
    outgoing.add(MessageFactory.createRefreshRequest(allocationLifetime.inWholeSeconds.toInt()))
  }

  fun channelBind(channelNumber: Char, peer: TransportAddress) {
    outgoing.add(MessageFactory.createChannelBindRequest(channelNumber, peer, Random.nextBytes(TransactionID.RFC5389_TRANSACTION_ID_LENGTH)))
  }

  companion object {
    val logger = logger<TurnClient>()
  }
}
