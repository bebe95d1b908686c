// Stand-in for the IDE platform's event field: a named field of a usage event.
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)
}
