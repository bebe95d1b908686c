package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

/** The application session of a remote client. */
class RemoteAppSessionImpl(clientId: ClientId, protocol: IProtocol?) : ClientAppSession(clientId, protocol)
