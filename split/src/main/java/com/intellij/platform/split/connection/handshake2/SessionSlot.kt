package com.intellij.platform.split.connection.handshake2

import com.intellij.platform.split.connection.creators.Session

/** Where a guard publishes the session of a finished handshake. */
internal sealed interface SessionSlot

/** The guard was closed: a session that arrives now is disposed. */
internal object ClosedSessionSlot : SessionSlot

/** The published session. */
internal class ActiveSessionSlot(val session: Session) : SessionSlot
