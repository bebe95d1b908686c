// Stand-in for the rd platform's project lookup: the open project a protocol id names, among the projects of client sessions.
package com.jetbrains.rd.platform

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

fun RdProjectId.toProject(): Project? =
  ClientSessionsManager.getAppSessions(ClientKind.REMOTE).flatMap { it.projectSessions }.map { it.project }.firstOrNull { it.getName() == value }
