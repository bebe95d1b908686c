// Stand-in for the rd framework's default error logger: prints to stderr.
package com.jetbrains.rd.util

object RdDefaultErrorLoggerHolder {
  private val logger = object : Logger {
    override fun log(level: String, message: Any?, throwable: Throwable?) {
      System.err.println("[$level] rd: $message" + (throwable?.let { " ($it)" } ?: ""))
    }
  }

  fun getDefaultErrorLogger(): Logger = logger
}
