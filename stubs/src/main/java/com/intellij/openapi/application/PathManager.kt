// Stand-in for the IDE's paths: the config directory from the system property idea.config.path, else under the temp dir.
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  @JvmStatic fun getConfigDir(): Path = Path.of(System.getProperty("idea.config.path") ?: (System.getProperty("java.io.tmpdir") + "/ide-config"))
  @JvmStatic fun getLogPath(): String = System.getProperty("idea.log.path") ?: (System.getProperty("java.io.tmpdir") + "/ide-log")
  @JvmStatic fun getLogDir(): Path = Path.of(getLogPath())
}
