// Stand-in for the IDE platform's application info: a release build, not an early-access one, built (and released) when the stand-in started.
package com.intellij.openapi.application.impl

class ApplicationInfoImpl private constructor() : com.intellij.openapi.application.ex.ApplicationInfoEx() {
  val isEAP: Boolean = false
  private val buildTime: java.util.Calendar = java.util.Calendar.getInstance()

  override fun getBuildTime(): java.util.Calendar = buildTime.clone() as java.util.Calendar
  override fun getMajorReleaseBuildDate(): java.util.Calendar = getBuildTime()

  companion object {
    private val shadowInstance = ApplicationInfoImpl()

    @JvmStatic fun getShadowInstance(): ApplicationInfoImpl = shadowInstance
  }
}
