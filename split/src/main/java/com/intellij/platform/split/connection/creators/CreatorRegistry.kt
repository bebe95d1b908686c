package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/** The session creators of a connection; starting them gives the first session that opens. */
interface CreatorRegistry {
  fun getCreators(): List<Creator>
  fun getCreators(transportType: TransportType): List<Creator>
  fun addCreator(creator: Creator)
  fun addCreators(creators: List<Creator>)
  suspend fun startTransports(lifetime: Lifetime): Session
}
