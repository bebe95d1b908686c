// Stand-in for the IDE platform's extended application info: the build time and the build date of the major release.
package com.intellij.openapi.application.ex

import java.util.Calendar

abstract class ApplicationInfoEx {
  abstract fun getBuildTime(): Calendar
  abstract fun getMajorReleaseBuildDate(): Calendar
}
