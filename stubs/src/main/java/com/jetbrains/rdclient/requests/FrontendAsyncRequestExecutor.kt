// Stand-in for the frontend's async request executor of an app session: the number of the last request queued to the backend (none here).
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class FrontendAsyncRequestExecutor {
  private val lastQueued = AtomicLong(-1L)

  /** The number of the last request queued, or -1 when none was. */
  fun getLastQueuedRequest(): Long = lastQueued.get()

  companion object {
    private val executors = ConcurrentHashMap<ClientAppSession, FrontendAsyncRequestExecutor>()

    @JvmStatic fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = executors.getOrPut(session) { FrontendAsyncRequestExecutor() }
  }
}
