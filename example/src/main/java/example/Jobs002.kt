/*
 * Defines four command-line jobs, looked up by name in jobs002. They round-trip a JSON config
 * through a chosen serializer, step a connection-state property while recording what its three
 * kinds of subscribers heard, let a wire registry's two eviction loops run over sized and timed
 * entries, and feed refresh responses to a TURN client. Each job builds its own objects and runs
 * start to finish inside one call, mostly within runBlocking.
 */
package example

import com.intellij.platform.split.connection.handshake.Bootstrap
import com.intellij.platform.split.connection.handshake.CancelledState
import com.intellij.platform.split.connection.handshake.ConnectedState
import com.intellij.platform.split.connection.handshake.ConnectingState
import com.intellij.platform.split.connection.handshake.DisconnectedState
import com.intellij.platform.split.connection.handshake.FailedState
import com.intellij.platform.split.connection.handshake.ObservableProperty
import com.intellij.platform.split.connection.network.turn.RefreshAllocationRequest
import com.intellij.platform.split.connection.network.turn.RefreshWithNonceRequest
import com.intellij.platform.split.connection.network.turn.TurnClient
import com.intellij.platform.split.connection.registry.TimedWaitAltLambda
import com.intellij.platform.split.connection.registry.TimedWaitLambda
import com.intellij.platform.split.connection.registry.WireRegistry
import com.jetbrains.codeWithMe.config.ClientInfo
import com.jetbrains.codeWithMe.config.ConnectionInfo
import com.jetbrains.codeWithMe.config.DistributionInfo
import com.jetbrains.codeWithMe.config.DistributionInfo2
import com.jetbrains.codeWithMe.config.SessionConfig
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.message.MessageFactory
import kotlin.time.Duration.Companion.milliseconds

/**
 * Keyed by simple type name; the serializers have different element types, so configJson casts the
 * one it picks.
 */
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
  // Exactly two arguments are needed: the type name and the file path.
  require(args.size == 2) { "give a type (${configTypes.keys.joinToString()}) and a JSON file" }
  // An unknown name yields null, and error() then throws IllegalStateException.
  val serializer = configTypes[args[0]] as KSerializer<Any>? ?: error("unknown type ${args[0]}")
  // Only prettyPrint is changed, so unknown JSON keys still make decoding fail.
  val json = Json { prettyPrint = true }
  return try {
    // Only SerializationException is caught; an IOException from reading a missing file
    // propagates.
    val value = json.decodeFromString(serializer, File(args[1]).readText())
    "$value\n" + json.encodeToString(serializer, value)
  }
  catch (e: SerializationException) {
    "error: ${e.message}"
  }
}

/**
 * The failed state carries a RuntimeException with message "lost". Each call for "cancelled"
 * builds a new state.
 */
private fun connectionState(name: String): Bootstrap = when (name) {
  "connecting" -> ConnectingState
  "connected" -> ConnectedState
  "disconnected" -> DisconnectedState
  "failed" -> FailedState(RuntimeException("lost"))
  "cancelled" -> CancelledState()
  else -> error("unknown state $name (connecting, connected, disconnected, failed, cancelled)")
}

/**
 * Runs steps `set:STATE`, `update:STATE`, `then:STATE` (updateValueThen) and `reset` on a connection state property,
 * printing each outcome, then what an advise subscriber, the change source and a flow collector heard.
 */
private fun connectionStateJob(args: List<String>): Any? = runBlocking {
  require(args.isNotEmpty()) { "give steps: set:STATE update:STATE then:STATE reset" }
  // All three listeners are attached before any step, so every change the steps make reaches them.
  val property = ObservableProperty()
  val lifetime = LifetimeDefinition()
  val advised = mutableListOf<Bootstrap>()
  val changes = mutableListOf<Bootstrap>()
  val flowed = mutableListOf<Bootstrap>()
  property.advise(lifetime) { advised += it }
  property.change.advise(lifetime) { changes += it }
  val collector = launch { property.asFlow().collect { flowed += it } }
  // Yields until the collector has received its first value, so the flow is being collected before
  // the first step runs.
  while (flowed.isEmpty()) yield()
  val out = StringBuilder()
  for (step in args) {
    val op = step.substringBefore(':')
    // error() throws IllegalStateException, so unknown steps and unknown state names are reported
    // as refused instead of ending the job.
    val result = try {
      when (op) {
        "set" -> property.set(connectionState(step.substringAfter(':'))).let { "done" }
        "update" -> property.updateValue(connectionState(step.substringAfter(':')))
        "then" -> { var ran = false; property.updateValueThen(connectionState(step.substringAfter(':'))) { ran = true }; "block ran=$ran" }
        "reset" -> property.reset().let { "done" }
        else -> error("unknown step $step")
      }
    }
    catch (e: IllegalStateException) { "refused: ${e.message}" }
    // The value printed is the one after the step, so a refused step shows the value unchanged.
    out.append("$step -> $result, value=${property.value}\n")
  }
  // Ten yields let the collector take any pending emissions before it is cancelled.
  repeat(10) { yield() }
  collector.cancel()
  // Terminating the lifetime ends both advise subscriptions.
  lifetime.terminate()
  out.append("advise: $advised\nchange: $changes\nflow: $flowed")
}

/**
 * Fills a wire registry with entries `KEY=SIZE:LIFETIME_MS`, runs its oversized and stale eviction loops (as the IDE's coroutine
 * scope would) for [runMs], then prints the entries before and after.
 */
private fun wireRegistryJob(args: List<String>): Any? = runBlocking {
  // Needs the three numbers plus at least one entry; toLong then throws NumberFormatException on
  // any non-number.
  require(args.size >= 4) { "give MAX_SIZE INTERVAL_MS RUN_MS and entries KEY=SIZE:LIFETIME_MS..." }
  val (maxSize, intervalMs, runMs) = args.take(3).map { it.toLong() }
  val lifetime = LifetimeDefinition()
  val registry = WireRegistry(lifetime, intervalMs.milliseconds, maxSize.toInt())
  for (entry in args.drop(3)) {
    // "a=100:500" becomes a 100-byte entry named a with a 500 ms lifetime. Parts after the second
    // are ignored, and fewer than two throw.
    val (size, entryLifetime) = entry.substringAfter('=').split(':').map { it.toLong() }
    registry.put(entry.substringBefore('='), ByteArray(size.toInt()), entryLifetime.milliseconds)
  }
  val before = registry.keys
  // Both loops run as children of runBlocking, each invoked with its own coroutine scope.
  val loops = listOf(launch { TimedWaitLambda(registry)(this) }, launch { TimedWaitAltLambda(registry)(this) })
  delay(runMs)
  // The lifetime is terminated before join, which then waits for both loops to end.
  lifetime.terminate()
  loops.forEach { it.join() }
  "before: $before\nafter $runMs ms: ${registry.keys}\nevicted: ${before - registry.keys}"
}

/**
 * Hands a TURN client refresh responses built with the LIFETIME seconds given, alternately to the plain and the nonce refresh
 * handlers; `error` gives an error response with no LIFETIME. Prints the client's allocation lifetime after each.
 */
private fun turnRefreshJob(args: List<String>): Any? = runBlocking {
  require(args.isNotEmpty()) { "give LIFETIME_SECONDS... (or error)" }
  val client = TurnClient()
  // Even positions go to the plain handler and odd positions to the nonce handler: "600 error 0"
  // runs refresh 600, refresh-with-nonce error, refresh 0.
  args.mapIndexed { i, arg ->
    val response = if (arg == "error") MessageFactory.createRefreshErrorResponse(ErrorCodeAttribute.STALE_NONCE) else MessageFactory.createRefreshResponse(arg.toInt())
    val handler = if (i % 2 == 0) "refresh" else "refresh-with-nonce"
    // Any Throwable from the handler becomes a "failed" line, and the remaining responses are
    // still handled.
    val outcome = try {
      if (i % 2 == 0) RefreshAllocationRequest(client)(response) else RefreshWithNonceRequest(client)(response)
      "allocation lifetime ${client.allocationLifetime}, expires in ${client.allocationExpiresAt - System.currentTimeMillis()} ms"
    }
    catch (e: Throwable) { "failed: $e" }
    "$handler $arg -> $outcome"
  }.joinToString("\n")
}

val jobs002: Map<String, (List<String>) -> Any?> = mapOf(
  "config-json" to ::configJson,
  "connection-state" to ::connectionStateJob,
  "wire-registry" to ::wireRegistryJob,
  "turn-refresh" to ::turnRefreshJob,
)
