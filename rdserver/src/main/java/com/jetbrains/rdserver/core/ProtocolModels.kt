package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.ProtocolModel
import java.util.concurrent.ConcurrentHashMap

private val protocolModels = ConcurrentHashMap<ClientAppSession, ProtocolModel>()

/** The protocol model that a client's session talks over (one per application session). */
val ClientProjectSession.protocolModel: ProtocolModel
  get() = protocolModels.computeIfAbsent(appSession) { ProtocolModel() }
