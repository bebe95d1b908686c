// Stand-in for the IDE platform's Logger: prints to stderr.
package com.intellij.openapi.diagnostic

/**
 * Debug always prints and trace never does here, unlike the IDE Logger, whose levels are
 * configurable; thisLogger() ignores the calling class.
 */
open class Logger(val name: String) {
  val isDebugEnabled: Boolean @JvmName("debugEnabled") get() = true
  val isTraceEnabled: Boolean @JvmName("traceEnabled") get() = false
  fun isDebugEnabled(): Boolean = isDebugEnabled
  fun isTraceEnabled(): Boolean = isTraceEnabled
  fun trace(message: String) { if (isTraceEnabled) log("TRACE", message, null) }
  fun trace(t: Throwable) { if (isTraceEnabled) log("TRACE", t.toString(), t) }
  @JvmOverloads fun debug(message: String, t: Throwable? = null) = log("DEBUG", message, t)
  fun info(message: String, t: Throwable? = null) = log("INFO", message, t)
  fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)
  fun warn(t: Throwable) = log("WARN", t.toString(), t)
  fun error(message: String, t: Throwable? = null) = log("ERROR", message, t)
  fun error(t: Throwable) = log("ERROR", t.toString(), t)
  private fun log(level: String, message: String, t: Throwable?) {
    System.err.println("[$level] $name: $message" + (t?.let { " ($it)" } ?: ""))
  }

  companion object {
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger(cls.name)
    @JvmStatic fun getInstance(name: String): Logger = Logger(name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
fun thisLogger(): Logger = Logger.getInstance("this")
inline fun Logger.debug(message: () -> String) = debug(message())
