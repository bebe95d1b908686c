// Stand-in for the statistics input event: the kind of input (its class name) and the place it came from.
package com.intellij.internal.statistic.eventLog.events

import java.awt.event.ActionEvent

data class FusInputEvent(val inputEvent: String?, val place: String?) {
  companion object {
    @JvmStatic fun from(event: ActionEvent?): FusInputEvent? = event?.let { FusInputEvent(it.javaClass.simpleName, it.actionCommand) }
  }
}
