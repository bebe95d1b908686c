// Stand-in for the IDE platform's usage-statistics event log: keeps every logged event and prints it to stdout.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.project.Project

object FeatureUsageLogger {
  class LoggedEvent(val group: String, val version: Int, val eventId: String, val project: Project?, val data: Map<String, Any?>) {
    override fun toString() = "$group.v$version $eventId $data"
  }

  private val logged = ArrayList<LoggedEvent>()

  val events: List<LoggedEvent> get() = synchronized(logged) { logged.toList() }

  fun log(group: EventLogGroup, eventId: String, project: Project?, data: Map<String, Any?>) {
    val event = LoggedEvent(group.id, group.version, eventId, project, data)
    synchronized(logged) { logged += event }
    println("[event log] $event")
  }
}
