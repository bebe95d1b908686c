package com.intellij.platform.split.connection.D

import com.jetbrains.rd.util.reactive.ISource

/**
 * A wire: one transport connection that offers itself to a connection negotiator.
 * [transport] gives its transport, if it has one yet.
 */
interface Wire {
  fun transport(): WireTransport?
}

/** The transport of a wire: its status changes, and [client] the client at its other end, once known. */
interface WireTransport : ISource<WireStatus> {
  fun client(): WireClient?
}

/** The client at the other end of a wire; [canBeUsedInSolution] tells whether it can take part in the solution. */
interface WireClient {
  fun canBeUsedInSolution(): Boolean
}

/** The status of a wire's transport; a negotiated wire stays in use while it is [K] or [E]. */
sealed interface WireStatus

object K : WireStatus

object E : WireStatus

/** The outcome of attaching a wire to a negotiation. */
enum class WireAttachResult { DECLINED, USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED }
