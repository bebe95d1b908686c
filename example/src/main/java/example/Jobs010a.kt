/*
 * Registers jobs that drive further server pieces: a diff between highlighter lists, saving every
 * open document, the server logger, starting a connection, the asynchronous action host and the
 * account-information relay. Private helper types build highlighters, an iterator over them, a
 * connection model and actions from text arguments. These objects are handed to the backend, and
 * the result lines are joined with newlines. The jobs validate their arguments with require before
 * doing anything.
 */
package example

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.codeWithMe.ClientId
import com.intellij.ide.gdpr.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.answerAsSignedOutClient
import com.jetbrains.rdserver.jba.BackendJbaInfoModelHost
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rdserver.daemon.syntax.THighlighterIterator
import com.jetbrains.rdserver.daemon.syntax.calculateDiff
import com.jetbrains.rdserver.daemon.syntax.textAttributesKeys
import com.jetbrains.rdserver.daemon.syntax.toList
import com.intellij.platform.split.connection.D.g.g.ConnectionModel
import com.intellij.platform.split.connection.D.g.g.StartedConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rdserver.actions.BackendAsyncActionHost
import com.jetbrains.rdserver.actions.BindWithModelExpandGroup
import com.jetbrains.rdserver.actions.BindWithModelGetChildren
import com.jetbrains.rdserver.actions.BindWithModelRearrange
import com.jetbrains.rdserver.actions.BindWithModelUpdateAction
import com.jetbrains.rdserver.async.StartConnectionJob
import com.jetbrains.rdserver.async.getLogger
import com.jetbrains.rdserver.async.saveAllDocuments
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/** A highlighter as the editor's markup model holds it: a range with its attribute keys in user data. */
private class Highlighter(val start: Int, val end: Int, key: String) : UserDataHolderBase(), RangeHighlighter {
  /**
   * Each highlighter carries exactly one attribute key, stored in its user data through the
   * imported textAttributesKeys property.
   */
  init { textAttributesKeys = arrayOf(TextAttributesKey.createTextAttributesKey(key)) }
  override fun toString() = "$start-$end:${textAttributesKeys?.joinToString()}"
}

/** The markup model's iterator over highlighters sorted by offset. */
private class HighlighterIterator(private val items: List<Highlighter>) : THighlighterIterator<Highlighter> {
  /**
   * Callers must check atEnd before reading current, start or end. Reading past the end throws
   * IndexOutOfBoundsException.
   */
  private var index = 0
  /**
   * Only dispose sets this flag. The job reads it to see whether draining the iterator disposes
   * it.
   */
  var disposed = false
  override val current get() = items[index]
  override val start get() = current.start
  override val end get() = current.end
  override val textAttributesKeys get() = current.textAttributesKeys
  override fun atEnd() = index >= items.size
  override fun advance() { index++ }
  override fun dispose() { disposed = true }
}

/** Highlighters given as START-END:KEY, sorted by offset. */
private fun highlighters(specs: String): List<Highlighter> = specs.split(',').filter { it.isNotBlank() }.map { spec ->
  val (range, key) = spec.split(':')
  val (start, end) = range.split('-').map { it.toInt() }
  Highlighter(start, end, key)
}.sortedWith(compareBy({ it.start }, { it.end }))

/** A connection model as the transport layer would hand it: each connection lives until its lifetime ends. */
private class TransportConnectionModel(private val transport: String) : ConnectionModel {
  // Events in the order they happened.
  val log = ArrayList<String>()
  override suspend fun connect(lifetime: Lifetime): StartedConnection {
    val connection = object : StartedConnection { override fun toString() = "connection over $transport" }
    log.add("started $connection")
    // The "closed" line can appear only once the lifetime passed to connect is terminated.
    lifetime.onTermination { log.add("closed $connection") }
    return connection
  }
}

/** An action that the IDE registers: hidden when its name starts with '-', enabled unless it ends with '!'. */
private class NamedAction(name: String) : AnAction(name.trim('-', '!')) {
  /**
   * Markers are read from the raw name, and trim removes '-' and '!' from both ends of the text.
   * "-Open!" becomes text Open, hidden and disabled, while "Open-" becomes text Open and stays
   * visible.
   */
  private val hidden = name.startsWith("-")
  private val disabled = name.endsWith("!")
  override fun actionPerformed(e: AnActionEvent) {}
  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = !hidden
    e.presentation.isEnabled = !disabled
    // For example, "Open (MainMenu)".
    e.presentation.description = "${templateText} (${e.place})"
  }
}

/** A group that shows its visible children sorted by name. */
private class SortedGroup(name: String) : DefaultActionGroup(name) {
  /**
   * Orders the visible children by their text.
   */
  override fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>) = visibleChildren.sortedBy { it.templateText }
}

val jobs010a: Map<String, (List<String>) -> Any?> = mapOf(
  "highlighters-diff" to { args ->
    require(args.size == 2) { "give the old and the new highlighters, each START-END:KEY,START-END:KEY,..." }
    val old = highlighters(args[0])
    val new = highlighters(args[1])
    // The diff reads two iterators over the sorted lists.
    val (removed, added) = calculateDiff(HighlighterIterator(old), HighlighterIterator(new))
    // A fresh iterator over the new list is drained by toList to show its items and whether it
    // ends up disposed.
    val drained = HighlighterIterator(new)
    val all = drained.toList()
    listOf("removed: $removed", "added: $added", "new, drained: $all (disposed: ${drained.disposed})").joinToString("\n")
  },
  "save-all-documents" to { args ->
    require(args.isNotEmpty() && args.size % 2 == 0) { "give FILE TEXT pairs: each file's document gets the text, then all are saved" }
    val manager = FileDocumentManager()
    // Registering the manager means lookups of FileDocumentManager through the application get
    // this instance.
    ApplicationManager.getApplication().registerService(FileDocumentManager::class.java, manager)
    // Pairs run file then text. A missing file is first created empty, then its document receives
    // the text.
    val files = args.chunked(2).map { (file, text) ->
      Path.of(file).also { if (!Files.exists(it)) Files.writeString(it, ""); manager.getDocument(it).setText(text) }
    }
    // Records the unsaved state before the save.
    val before = files.map { "$it unsaved: ${manager.isDocumentUnsaved(manager.getDocument(it))}" }
    runBlocking { saveAllDocuments() }
    (before + files.map { "$it on disk: ${Files.readString(it)}" }).joinToString("\n")
  },
  "server-logger" to { args ->
    val logger = getLogger()
    // Logs each argument at info level.
    args.forEach { logger.info(it) }
    "logger ${logger.name}, the same each time: ${logger === getLogger()}"
  },
  "start-connection" to { args ->
    require(args.size == 1) { "give the transport name" }
    val model = TransportConnectionModel(args[0])
    val lifetime = LifetimeDefinition()
    // run suspends, hence runBlocking. The connection model is given this lifetime.
    val connection = runBlocking { StartConnectionJob(model, lifetime).run() }
    model.log.add("got $connection")
    // Terminating after "got" means any "closed" lines land after it. With tcp, the log ends "got
    // connection over tcp".
    lifetime.terminate()
    model.log.joinToString("\n")
  },
  "async-actions" to { args ->
    require(args.size >= 2) { "give a group name and its actions (-NAME hidden, NAME! disabled)" }
    val manager = ActionManager()
    val group = SortedGroup(args[0])
    manager.registerAction(args[0], group)
    // Each action is registered under its trimmed text and added to the group, so "-Open!" is
    // registered as Open.
    args.drop(1).forEach { name -> NamedAction(name).also { manager.registerAction(it.templateText!!, it); group.add(it) } }
    val host = BackendAsyncActionHost(manager)
    // The first action's id is its trimmed name.
    val first = args[1].trim('-', '!')
    runBlocking {
      // The update uses place MainMenu, as do children and expand of the group. Rearrange passes
      // Toolbar along with every action name.
      listOf(
        "update $first: " + BindWithModelUpdateAction(host, AsyncActionUpdateRequest(first, "MainMenu"))(),
        "children: " + BindWithModelGetChildren(host, AsyncActionUpdateRequest(args[0], "MainMenu"))(),
        "expand: " + BindWithModelExpandGroup(host, AsyncActionUpdateRequest(args[0], "MainMenu"))(),
        "rearrange all: " + BindWithModelRearrange(host, AsyncActionRearrangeRequest(args[0], "Toolbar", args.drop(1).map { it.trim('-', '!') }))(),
      ).joinToString("\n")
    }
  },
  "account-relay" to { args ->
    require(args.size == 1) { "give a product code" }
    val product = args[0]
    val protocol = Protocol("guest")
    // The guest side of the protocol answers the account model as a signed-out client.
    answerAsSignedOutClient(protocol.jbaInfoModel)
    val session = ClientAppSession(ClientId("guest"), protocol)
    try {
      // The host relays each account request through this session's protocol.
      val host = BackendJbaInfoModelHost(session)
      runBlocking {
        listOf(
          "user data: ${host.userData.value}",
          "id token: ${host.idToken.value}",
          "service configuration: ${host.getServiceConfiguration()}",
          "login: ${host.performLogin(JBAccountInfoService.LoginMode.AUTO, null)}",
          "licences of $product: ${host.getAvailableLicenses(product)}",
          "trial of $product: ${host.issueTrialLicense(product, listOf("usage-statistics"))}",
          "trial dry run of $product: ${host.dryRunIssueTrialLicense(product)}",
          "agreement: ${host.recordAgreementAcceptance(product, "user-agreement", Version(1, 0))}",
        ).joinToString("\n")
      }
    } finally {
      // Runs in finally, so the session is disposed even if a request throws.
      session.dispose()
    }
  },
)
