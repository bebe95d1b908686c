// Stand-in for the frontend client's app session lookup: the latest remote app session of the application, or null while there is none.
package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

fun getFrontendSessionOrNull(application: Application): ClientAppSession? = ClientSessionsManager.getAppSessions(ClientKind.REMOTE).lastOrNull()
