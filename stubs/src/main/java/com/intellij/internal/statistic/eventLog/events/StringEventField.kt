// Stand-in for the IDE platform's string event field; the allowed-values kind keeps its list.
package com.intellij.internal.statistic.eventLog.events

open class StringEventField(name: String) : EventField<String?>(name) {
  class ValidatedByAllowedValues(name: String, val allowedValues: List<String>) : StringEventField(name)
}
