// Stand-in for the IDE platform's one-field event: logs its field's value to the stand-in event log.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.openapi.project.Project

class EventId1<T>(val group: EventLogGroup, val eventId: String, val field: EventField<T>) {
  fun log(project: Project?, value: T) = FeatureUsageLogger.log(group, eventId, project, mapOf(field.name to value))
}
