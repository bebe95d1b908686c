// Stand-in for fleet's logger factory: loggers that print to stderr.
package fleet.util.logging

class KLogger(val name: String) {
  val isTraceEnabled: Boolean get() = false
  val isWarnEnabled: Boolean get() = true
  fun trace(message: String) { if (isTraceEnabled) System.err.println("[TRACE] $name: $message") }
  fun warn(t: Throwable, message: String) { System.err.println("[WARN] $name: $message ($t)") }
}

object KLoggers {
  inline fun <reified T : Any> logger(): KLogger = KLogger(T::class.java.name)
}
