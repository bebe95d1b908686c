package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

/** The protocol a client's application session is connected over. */
fun ClientAppSession.getProtocol(): IProtocol = protocol
