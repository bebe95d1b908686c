/*
 * Keeps one patch engine per client session, created on first request and shared by getEngine and
 * the engine property.
 */
package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.RdPatchEngine
import java.util.concurrent.ConcurrentHashMap

private val engines = ConcurrentHashMap<ClientAppSession, RdPatchEngine>()

/** The patch engine of a client's session. */
fun getEngine(session: ClientAppSession): RdPatchEngine = engines.computeIfAbsent(session) { RdPatchEngine() }

/**
 * Without this name, the getter's JVM signature would clash with getEngine(session).
 */
@get:JvmName("getSessionEngine")
val ClientAppSession.engine: RdPatchEngine get() = getEngine(this)
