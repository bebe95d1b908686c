package example

import com.jetbrains.rdserver.unattendedHost.UnattendedHostUniversalStarter
import kotlinx.coroutines.runBlocking

val jobs011: Map<String, (List<String>) -> Any?> = mapOf(
  // The IDE starts an unattended host: premain, then start, with the command line's arguments.
  "unattended-host" to { args ->
    val starter = UnattendedHostUniversalStarter()
    try {
      starter.premain(args)
      runBlocking { starter.start(args) }
      "started"
    }
    catch (e: ExceptionInInitializerError) {
      "failed: $e, caused by ${e.cause}"
    }
  },
)
