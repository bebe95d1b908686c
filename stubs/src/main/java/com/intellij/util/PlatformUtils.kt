// Stand-in for the IDE platform's product checks: which IDE runs, by the platform prefix system property.
package com.intellij.util

object PlatformUtils {
  private val prefix: String get() = System.getProperty("idea.platform.prefix", "idea")

  @JvmStatic fun isCLion(): Boolean = prefix == "CLion"
  @JvmStatic fun isAppCode(): Boolean = prefix == "AppCode"
}
