package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The markup suppressors of a client's session: while a reason is held, markup is not sent to the client. */
class BackendMarkupSuppressors private constructor(val session: ClientAppSession) {
  /** Holds each reason for as long as its lifetime lives. */
  class Suppressor {
    private val reasons = CopyOnWriteArrayList<String>()

    fun suppress(lifetime: Lifetime, reason: String) {
      if (lifetime.onTerminationIfAlive { reasons.remove(reason) }) reasons += reason
    }
  }

  val globalSuppressor: Suppressor = Suppressor()

  companion object {
    private val suppressors = ConcurrentHashMap<ClientAppSession, BackendMarkupSuppressors>()

    fun getInstance(session: ClientAppSession): BackendMarkupSuppressors = suppressors.computeIfAbsent(session) { BackendMarkupSuppressors(it) }
  }
}
