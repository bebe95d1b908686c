// Stand-in for the IDE platform's common event fields.
package com.intellij.internal.statistic.eventLog.events

object EventFields {
  /** The language of the event, by language ID. */
  @JvmField val LanguageById: StringEventField = StringEventField("lang")
}
