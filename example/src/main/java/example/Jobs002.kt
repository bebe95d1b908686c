package example

import com.jetbrains.codeWithMe.config.ClientInfo
import com.jetbrains.codeWithMe.config.ConnectionInfo
import com.jetbrains.codeWithMe.config.DistributionInfo
import com.jetbrains.codeWithMe.config.DistributionInfo2
import com.jetbrains.codeWithMe.config.SessionConfig
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

private val configTypes: Map<String, KSerializer<*>> = mapOf(
  "SessionConfig" to SessionConfig.serializer(),
  "ClientInfo" to ClientInfo.serializer(),
  "ConnectionInfo" to ConnectionInfo.serializer(),
  "DistributionInfo" to DistributionInfo.serializer(),
  "DistributionInfo2" to DistributionInfo2.serializer(),
)

/** Decodes the JSON file as the config type named and encodes it again; a malformed or incomplete file gives the library's error. */
@Suppress("UNCHECKED_CAST")
private fun configJson(args: List<String>): Any? {
  require(args.size == 2) { "give a type (${configTypes.keys.joinToString()}) and a JSON file" }
  val serializer = configTypes[args[0]] as KSerializer<Any>? ?: error("unknown type ${args[0]}")
  val json = Json { prettyPrint = true }
  return try {
    val value = json.decodeFromString(serializer, File(args[1]).readText())
    "$value\n" + json.encodeToString(serializer, value)
  }
  catch (e: SerializationException) {
    "error: ${e.message}"
  }
}

val jobs002: Map<String, (List<String>) -> Any?> = mapOf(
  "config-json" to ::configJson,
)
