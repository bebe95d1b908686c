package com.intellij.platform.split.connection.D.g.g

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * The connection model: starts a connection that lives as long as the given lifetime.
 * [D] is the same call under the name some callers use.
 */
interface d {
  suspend fun connect(lifetime: Lifetime): E

  suspend fun D(lifetimeDefinition: LifetimeDefinition): E = connect(lifetimeDefinition)
}
