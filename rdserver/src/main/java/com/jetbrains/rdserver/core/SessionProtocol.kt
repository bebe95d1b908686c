package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

/**
 * The rd protocol of a client's application session; a session without one has no client to ask.
 */
val ClientAppSession.protocol: IProtocol
  get() = rdProtocol ?: throw IllegalStateException("session $clientId has no protocol")
