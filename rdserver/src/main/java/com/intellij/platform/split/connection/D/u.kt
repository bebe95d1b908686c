package com.intellij.platform.split.connection.D

import com.jetbrains.rd.util.reactive.ISource

/**
 * A wire: one transport connection that offers itself to a connection negotiator.
 * [D] gives its transport, if it has one yet.
 */
interface u {
  fun D(): WireTransport?
}

/** The transport of a wire: its status changes, and [D] the client at its other end, once known. */
interface WireTransport : ISource<WireStatus> {
  fun D(): WireClient?
}

/** The client at the other end of a wire; [g] tells whether it can take part in the solution. */
interface WireClient {
  fun g(): Boolean
}

/** The status of a wire's transport; a negotiated wire stays in use while it is [K] or [E]. */
sealed interface WireStatus

object K : WireStatus

object E : WireStatus

/** The outcome of attaching a wire to a negotiation. */
enum class J { DECLINED, USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED }
