// Stand-in for the frontend client's session lookups: this frontend's session in a project, and the protocol model each session talks over.
package com.jetbrains.rdclient.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ProtocolModel
import java.util.concurrent.ConcurrentHashMap

private val projectSessions = ConcurrentHashMap<Project, ClientProjectSession>()
private val protocolModels = ConcurrentHashMap<ClientSession, ProtocolModel>()

val Project.frontendProjectSession: ClientProjectSession
  get() = projectSessions.getOrPut(this) { ClientProjectSession(ClientId.localId, this) }

val ClientSession.protocolModel: ProtocolModel
  get() = protocolModels.getOrPut(this) { ProtocolModel() }
