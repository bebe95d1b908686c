package com.intellij.platform.split.connection.stats.wire

import com.intellij.platform.split.connection.stats.entity.data.EntityStatistics
import java.util.concurrent.ConcurrentHashMap

enum class WireStatsMode { Off, Total, PerEntity }

/** The statistics of what goes over the wire, in the mode they are gathered in; per entity, one record for each entity id. */
class WireStats(private val mode: WireStatsMode) {
  private val entities = ConcurrentHashMap<Long, EntityStatistics>()

  fun currentMode(): WireStatsMode = mode

  fun forEntity(entityId: Long): EntityStatistics = entities.getOrPut(entityId) { EntityStatistics(entityId) }
}
