package com.intellij.cwm.plugin.common

/** Whether session sharing is offered in this IDE: it is not, unless the IDE says so, and nothing here does. */
object CodeWithMeAvailabilityService {
  val isAvailable: Boolean = false
}
