// Stand-in for the IDE platform's many-field event: logs the given field values to the stand-in event log.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.openapi.project.Project

class VarargEventId(val group: EventLogGroup, val eventId: String, val fields: List<EventField<*>>) {
  fun log(project: Project?, vararg pairs: EventPair<*>) {
    for (pair in pairs) require(pair.field in fields) { "field ${pair.field.name} is not registered for $eventId" }
    FeatureUsageLogger.log(group, eventId, project, pairs.associate { it.field.name to it.data })
  }
}
