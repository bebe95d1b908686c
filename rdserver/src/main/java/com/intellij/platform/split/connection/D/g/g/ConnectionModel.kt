package com.intellij.platform.split.connection.D.g.g

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The connection model: starts a connection that lives as long as the given lifetime.
 */
interface ConnectionModel {
  suspend fun connect(lifetime: Lifetime): StartedConnection
}
