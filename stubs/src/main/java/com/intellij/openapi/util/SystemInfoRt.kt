// Stand-in for the IDE platform's SystemInfoRt: the operating system family from os.name.
package com.intellij.openapi.util

object SystemInfoRt {
  private val osName = System.getProperty("os.name").lowercase()
  @JvmField val isWindows: Boolean = osName.startsWith("windows")
  @JvmField val isUnix: Boolean = !isWindows
}
