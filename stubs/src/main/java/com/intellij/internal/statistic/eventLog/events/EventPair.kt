// Stand-in for the IDE platform's event pair: a field with its value.
package com.intellij.internal.statistic.eventLog.events

class EventPair<T>(val field: EventField<T>, val data: T) {
  override fun toString() = "${field.name}=$data"
}
