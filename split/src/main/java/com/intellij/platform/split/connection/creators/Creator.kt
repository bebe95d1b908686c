package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Creates sessions over one kind of transport. */
interface Creator {
  val name: String
  val type: TransportType

  /** A session living in [lifetime], or null when this transport could not open one. */
  suspend fun create(lifetime: LifetimeDefinition): Session?
}
