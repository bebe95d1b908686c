/*
 * Defines six command-line jobs, looked up by name in jobs001, that each take string arguments and
 * return text describing what frontend code did. Two jobs drive caches: a two-tier cache built
 * over in-memory local and remote stores, and an in-memory cache that reacts to the low-memory
 * signal. The others exercise the restart-dialog setting, the frontend restart dialog in several
 * session situations, application and project settings controllers, and quick documentation
 * answered by handlers set on a project's protocol model. Most jobs register their own services,
 * but frontendRestart writes the process-wide FrontendProcessInfo.guest flag and reads the shared
 * RestartDialogImpl.timesShown counter.
 */
package example

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.util.application
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper
import com.jetbrains.thinclient.quickDoc.ThinClientDocumentationTarget
import com.jetbrains.thinclient.quickDoc.ThinClientEditorDocumentationTargetProvider
import com.jetbrains.thinclient.settings.FrontendRestartDialog
import com.jetbrains.thinclient.settings.FrontendSettingsController
import com.jetbrains.thinclient.settings.FrontendSettingsStorageService
import com.jetbrains.thinclient.settings.RestartOnUiChangeManager
import com.jetbrains.thinclient.util.LocalRemoteCache
import com.jetbrains.thinclient.util.managedCache.InMemoryPersistentManagedCache
import java.io.DataInput
import java.io.DataOutput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/** An in-memory cache as the IDE's cache service would give; [keyOf] gives the key's identity (content for byte arrays). */
private class MemoryCache<K, V>(private val keyOf: (K) -> Any) : ManagedCache<K, V> {
  /**
   * Keyed by the keyOf identity but storing the original key beside the value, so entries() can
   * return the caller's keys. Insertion order is kept, and putting an existing key again leaves
   * its position unchanged.
   */
  private val map = LinkedHashMap<Any, Pair<K, V>>()
  override suspend fun put(key: K, value: V) { map[keyOf(key)] = key to value }
  override suspend fun get(key: K): V? = map[keyOf(key)]?.second
  override suspend fun remove(key: K) { map.remove(keyOf(key)) }
  /**
   * The values are copied into a list before asFlow, so a collector sees a snapshot taken at the
   * call rather than later changes.
   */
  override suspend fun entries() = map.values.toList().asFlow()
}

/**
 * writeUTF writes a two-byte length and then modified UTF-8, so a string whose encoding exceeds
 * 65535 bytes makes save throw.
 */
private object Utf8Externalizer : DataExternalizer<String> {
  override fun save(out: DataOutput, value: String) = out.writeUTF(value)
  override fun read(`in`: DataInput): String = `in`.readUTF()
}

/**
 * Converts to and from the byte form the remote tier stores: "ab" becomes four bytes, the length
 * 0, 2 followed by 97, 98.
 */
private fun utf(s: String): ByteArray = java.io.ByteArrayOutputStream().also { Utf8Externalizer.save(java.io.DataOutputStream(it), s) }.toByteArray()
private fun utf(b: ByteArray): String = Utf8Externalizer.read(java.io.DataInputStream(b.inputStream()))

/** Operations `op:key[=value]`: `local:`/`remote:` fill a tier before the cache is made; then `put:`, `get:`, `remove:` run in order. */
private fun localRemoteCache(args: List<String>): String = runBlocking {
  // With no arguments, require throws IllegalArgumentException carrying the usage text.
  require(args.isNotEmpty()) { "give operations local:k=v remote:k=v put:k=v get:k remove:k" }
  val local = MemoryCache<String, String> { it }
  // ByteArray equality is by identity, so keys are compared as lists; otherwise two arrays with
  // the same content would be separate entries.
  val remote = MemoryCache<ByteArray, ByteArray> { it.toList() }
  // "put:k=v" parses to ("put", [k, v]); the limit of 2 keeps "put:k=a=b" as value "a=b". A
  // missing value is later read as "" through getOrElse.
  val ops = args.map { arg -> arg.substringBefore(':') to arg.substringAfter(':').split('=', limit = 2) }
  // The first pass only fills the tiers, so both are already populated when the cache is created;
  // every other operation is ignored here.
  for ((op, kv) in ops) when (op) {
    "local" -> local.put(kv[0], kv.getOrElse(1) { "" })
    "remote" -> remote.put(utf(kv[0]), utf(kv.getOrElse(1) { "" }))
  }
  // coroutineScope returns only after all of its children finish, so anything the constructor
  // launches in this scope is done before entries are first read.
  val cache = coroutineScope { LocalRemoteCache(local, remote, Utf8Externalizer, Utf8Externalizer, this) }
  val lines = mutableListOf("after creation: local=${cache.entries().toList()}")
  // The second pass runs the remaining operations in the order given; local and remote were
  // handled already, and unknown operations are reported as lines instead of throwing.
  for ((op, kv) in ops) when (op) {
    "put" -> { cache.put(kv[0], kv.getOrElse(1) { "" }); lines += "put ${kv[0]}" }
    "get" -> lines += "get ${kv[0]} = ${cache.get(kv[0])}"
    "remove" -> { cache.remove(kv[0]); lines += "remove ${kv[0]}" }
    "local", "remote" -> {}
    else -> lines += "unknown operation $op"
  }
  lines += "local=${cache.entries().toList()}"
  // Remote entries are decoded back to strings, which shows what the cache wrote to the byte tier.
  lines += "remote=${remote.entries().toList().map { (k, v) -> utf(k) to utf(v) }}"
  lines.joinToString("\n")
}

/** Operations in order: `put:k=v`, `get:k`, `remove:k`, `entries`, `low-memory` (the IDE's low-memory signal). */
private fun inMemoryCache(args: List<String>): String = runBlocking {
  require(args.isNotEmpty()) { "give operations put:k=v get:k remove:k entries low-memory" }
  // The new Job has no parent, so runBlocking does not wait for coroutines the cache starts here;
  // scope.cancel() at the end stops them.
  val scope = CoroutineScope(coroutineContext + Job())
  val cache = InMemoryPersistentManagedCache<String, String>(scope)
  val lines = mutableListOf<String>()
  for (arg in args) {
    // An argument without ':' keeps its whole text after substringAfter, so "entries" and
    // "low-memory" produce a kv value that is never used.
    val kv = arg.substringAfter(':').split('=', limit = 2)
    when (arg.substringBefore(':')) {
      "put" -> { cache.put(kv[0], kv.getOrElse(1) { "" }); lines += "put ${kv[0]}" }
      "get" -> lines += "get ${kv[0]} = ${cache.get(kv[0])}"
      "remove" -> { cache.remove(kv[0]); lines += "remove ${kv[0]}" }
      "entries" -> lines += "entries=${cache.entries().toList()}"
      "low-memory" -> { LowMemoryWatcher.onLowMemorySignalReceived(); delay(300); lines += "low memory signalled" }
      else -> lines += "unknown operation $arg"
    }
  }
  lines += "entries=${cache.entries().toList()}"
  scope.cancel()
  lines.joinToString("\n")
}

/** The values given (true/false) are set one after the other on the application's restart-dialog setting, read back after each. */
private fun restartDialogSetting(args: List<String>): String {
  // Every value must be exactly "true" or "false": toBooleanStrict throws on anything else, which
  // aborts the job.
  require(args.isNotEmpty()) { "give one or more values true/false" }
  // The manager is registered before the first getInstance call, so the first line reports that
  // instance's initial option.
  application.registerService(RestartOnUiChangeManager::class.java, RestartOnUiChangeManager())
  val lines = mutableListOf("show restart dialog: ${RestartOnUiChangeManager.getInstance().getShowRestartDialogOption()}")
  for (arg in args) {
    RestartOnUiChangeManager.getInstance().setShowRestartDialog(arg.toBooleanStrict())
    lines += "set $arg, show restart dialog: ${RestartOnUiChangeManager.getInstance().getShowRestartDialogOption()}"
  }
  return lines.joinToString("\n")
}

/**
 * Each situation given, in turn, and the restart dialog asked to show in it: `guest` (a guest frontend), `protocol:NAME`
 * (a frontend connected to backend NAME over a protocol), `no-protocol` (an app session without one), `none` (no app session).
 */
private fun frontendRestart(args: List<String>): String {
  require(args.isNotEmpty()) { "give situations guest protocol:NAME no-protocol none" }
  val lines = mutableListOf<String>()
  for (arg in args) {
    // timesShown is a shared counter, so the count for this situation is its increase across the
    // loop body.
    val before = RestartDialogImpl.timesShown
    val requests = mutableListOf<String>()
    // Only the argument "guest" marks the process as a guest; every other situation turns the flag
    // off.
    FrontendProcessInfo.guest = arg == "guest"
    val session = when {
      // For "protocol:NAME", every plugin-sync restart request on that protocol is recorded
      // together with its payload. The app session then uses the protocol, with NAME as its client
      // id.
      arg.startsWith("protocol:") -> Protocol(arg.substringAfter(':')).let { protocol ->
        ThinClientPluginSyncProtocolHelper.pluginSyncModel(protocol).restartRequest.advise(Lifetime.Eternal) { requests += "${protocol.name} restart (frontend too: $it)" }
        ClientAppSession(ClientId(protocol.name), protocol)
      }
      // "guest", "none" and any unrecognised text all leave the situation without an app session.
      arg == "no-protocol" -> ClientAppSession(ClientId("backend"))
      else -> null
    }
    FrontendRestartDialog().showRestartRequired()
    // The session is disposed after the dialog, so the next situation starts without it.
    session?.dispose()
    lines += "$arg: dialog shown ${RestartDialogImpl.timesShown - before} time(s), backend requests $requests"
  }
  // After the loop the flag is set back to true, whatever the last situation was.
  FrontendProcessInfo.guest = true
  return lines.joinToString("\n")
}

/** Settings `key=value` go to the application's controller, `PROJECT:key=value` to that project's controller; then every key is read from each. */
private fun frontendSettings(args: List<String>): String {
  require(args.isNotEmpty()) { "give settings key=value or PROJECT:key=value" }
  application.registerService(FrontendSettingsStorageService::class.java, FrontendSettingsStorageService())
  val appController = FrontendSettingsController()
  val projects = linkedMapOf<String, Project>()
  val keys = linkedSetOf<String>()
  for (arg in args) {
    // "k=v" parses to (k, v); "P:k" with no '=' gives a null value. Without ':', substringAfter
    // returns the whole argument.
    val (key, value) = arg.substringAfter(':').split('=', limit = 2).let { it[0] to it.getOrNull(1) }
    keys += key
    // Any ':' in the argument makes it a project setting, and the project name is the text before
    // the first ':'.
    val controller = if (':' !in arg) appController else {
      // Each project is created once per name and gets its own storage service before a controller
      // is made for it.
      val project = projects.getOrPut(arg.substringBefore(':')) {
        Project(arg.substringBefore(':')).apply { registerService(FrontendSettingsStorageService::class.java, FrontendSettingsStorageService()) }
      }
      // createChild may return null, in which case !! throws NullPointerException.
      appController.createChild(project)!!
    }
    controller.setItem(key, value)
  }
  // The application controller comes first, then the projects in first-mention order. Every key
  // collected from any argument is read from every controller, whether or not it was set there.
  val controllers = listOf("application" to appController) + projects.map { (name, project) -> name to appController.createChild(project)!! }
  return controllers.joinToString("\n") { (name, controller) -> "$name: " + keys.joinToString(" ") { "$it=${controller.getItem(it)}" } }
}

/**
 * Quick documentation over a stand-in backend session: the elements `name=html` given are the backend's, the first one at the caret
 * (editor `Main.kt`, offset 0); its documentation is computed, then each other element is reached through a link `psi_element://name`.
 */
private fun quickDoc(args: List<String>): String = runBlocking {
  // At least two elements are needed: one for the caret and one to reach through a link.
  require(args.size >= 2) { "give two or more elements name=html; the first is at the caret" }
  // Splitting at the first '=' keeps any '=' inside the html. An element with no '=' uses its name
  // as its html.
  val elements = args.map { it.substringBefore('=') to it.substringAfter('=') }
  // Duplicate names resolve to the first match. The location text is "index: name", and an unknown
  // name gives null.
  val info = { name: String -> elements.firstOrNull { it.first == name }?.let { (n, html) -> QuickDocElementInfo(html, "${elements.indexOf(n to html)}: $n") } }
  val project = Project("quick-doc")
  // The host answers a session request by indexing elements with the request offset, so offset 0
  // maps to the first element. An offset past the list throws.
  project.frontendProjectSession.protocolModel.quickDocHostModel.startQuickDocSession.set { _, request ->
    RdTask.fromResult(QuickDocSession(info(elements[request.offset].first)).apply {
      fetchInfoByLink.set { _, url -> RdTask.fromResult(info(url.removePrefix("psi_element://"))) }
    })
  }
  // Only asynchronous results yield html: any other result kind, or null, gives null. Its supplier
  // is a suspend call, so it runs inside a nested runBlocking.
  val html = { result: DocumentationResult? -> runBlocking { (result as? DocumentationResult.AsyncDocumentation)?.supplier?.invoke()?.html } }
  // The target sits at offset 0 in Main.kt, so its documentation comes from the first element.
  val target = ThinClientDocumentationTarget(ThinClientEditorDocumentationTargetProvider(project), TextControlId("Main.kt"), 0)
  val lines = mutableListOf("at caret: ${html(target.computeDocumentation())} (location ${target.computePresentation().getLocationText()})")
  for ((name, _) in elements.drop(1)) {
    // Each remaining element is reached through its link; a link that resolves to nothing shows
    // null documentation and location.
    val linked = target.resolveLink("psi_element://$name")?.target
    lines += "link $name: ${html(linked?.computeDocumentation())} (location ${linked?.computePresentation()?.getLocationText()})"
  }
  lines.joinToString("\n")
}

/**
 * Maps each job name to its function; the String results fit the Any? return type.
 */
val jobs001: Map<String, (List<String>) -> Any?> = mapOf(
  "cache-local-remote" to ::localRemoteCache,
  "cache-in-memory" to ::inMemoryCache,
  "restart-dialog-setting" to ::restartDialogSetting,
  "frontend-restart" to ::frontendRestart,
  "frontend-settings" to ::frontendSettings,
  "frontend-quick-doc" to ::quickDoc,
)
