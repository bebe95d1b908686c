package com.jetbrains.rdserver.core

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Hears when a remote client's project session is created and when it has started. */
interface RemoteClientSessionListener {
  fun onSessionCreated(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl)

  fun onSessionStarted(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl, solution: Solution)
}
