package com.jetbrains.thinclient

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The app session of this frontend's connection to the backend, the latest one listed, or null while there is none. */
fun getFrontendAppSessionOrNull(): ClientAppSession? = ClientSessionsManager.getAppSessions(ClientKind.REMOTE).lastOrNull()
