// Stand-in for the IDE platform's EventLogGroup: a named, versioned group of usage events.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.VarargEventId

class EventLogGroup(val id: String, val version: Int, val recorder: String = "FUS", val description: String? = null) {
  private val registered = LinkedHashMap<String, String?>()

  fun <T> registerEvent(eventId: String, eventField1: EventField<T>, description: String? = null): EventId1<T> {
    registered[eventId] = description
    return EventId1(this, eventId, eventField1)
  }

  fun registerVarargEvent(eventId: String, description: String?, vararg fields: EventField<*>): VarargEventId {
    registered[eventId] = description
    return VarargEventId(this, eventId, fields.toList())
  }
}
