/*
 * Registers named jobs, each taking the arguments after the job name and returning a printable
 * result, that exercise backend pieces of the remote-development server: port filters, a
 * status-bar icon widget, project-view data, quick documentation and its protocol endpoints, a
 * popup chooser, a tool window and notification routing. Private helper types implement platform
 * interfaces so each job can build its inputs from text. Every job first checks its arguments with
 * require, which throws IllegalArgumentException carrying the usage text. It then builds its
 * objects, calls the backend and joins the result lines with newlines. "quick-doc" and
 * "quick-doc-endpoints" add to global handler and provider lists, and those additions outlive the
 * job.
 */
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeView
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.projectView.providers.BackendProjectViewDataProvider
import com.jetbrains.rdserver.quickDoc.BackendEditorMouseHoverPopupHost
import com.jetbrains.rdserver.quickDoc.QuickDocClientScope
import com.jetbrains.rdserver.quickDoc.QuickDocInfoScope
import com.jetbrains.rdserver.quickDoc.QuickDocLinkScope
import com.jetbrains.rdserver.quickDoc.SessionEndpointsSetup
import com.jetbrains.rdserver.status.collectToProtocol
import com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager
import com.jetbrains.rdserver.toolWindow.BackendToolWindow
import com.jetbrains.rdserver.status.shortcutText
import com.jetbrains.rdserver.status.tooltipText
import com.jetbrains.rdserver.ui.notification.GuestNotificationRouter
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.ui.popup.BackendBePopupChooserBuilder
import com.jetbrains.rdserver.ui.notification.GuestNotifications
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/** A TCP forwarding as the platform would configure it: global (always direct) or per client, direct or reversed. */
private class TcpForwarding(override val type: PortDirectionType, override val isPerClient: Boolean) : PortConfiguration.TcpForwarding {
  /**
   * Per-client forwardings print their direction, while a global one always prints GLOBAL. This
   * keeps "global" and "direct" apart in the output even though both use DIRECT.
   */
  override fun toString() = if (isPerClient) type.toString() else "GLOBAL"
}

/** A forwarded port as the platform hands it: backend (target) port, frontend (counterpart) port, configuration. */
private data class Port(override val targetPortNumber: Int, override val counterpartPortNumber: Int?,
                        override val configuration: PortConfiguration) : ForwardedPort {
  /**
   * No port carries labels, so nothing that selects by label ever matches.
   */
  override val labels: Set<String> get() = emptySet()
  /**
   * Prints the configuration followed by target->counterpart. For example, global:22:2222 reads
   * "GLOBAL 22->2222".
   */
  override fun toString() = "$configuration $targetPortNumber->$counterpartPortNumber"
}

/** Ports given as KIND:TARGET:COUNTERPART, KIND one of global, direct, reverse. */
private fun ports(specs: List<String>): List<Port> = specs.map { spec ->
  val (kind, target, counterpart) = spec.split(':')
  // The destructuring above needs at least three colon-separated parts, and anything after the
  // third is ignored. The kind picks the configuration: global is DIRECT and not per client,
  // direct is DIRECT per client, reverse is REVERSED per client, and any other kind throws
  // IllegalStateException.
  val configuration = when (kind) {
    "global" -> TcpForwarding(PortDirectionType.DIRECT, false)
    "direct" -> TcpForwarding(PortDirectionType.DIRECT, true)
    "reverse" -> TcpForwarding(PortDirectionType.REVERSED, true)
    else -> error("port kind is global, direct or reverse: $spec")
  }
  // toInt throws NumberFormatException on a non-number. The counterpart is always set here,
  // although the interface allows null. For example, reverse:5000:6000 gives Port(5000, 6000,
  // REVERSED per client).
  Port(target.toInt(), counterpart.toInt(), configuration)
}

/** A status-bar icon widget as a plug-in would present it: its icons in turn (each once [shown] shows the one before), a tooltip and a shortcut. */
private class IconWidget(private val icons: List<Icon>, private val tooltip: String, private val shown: WidgetPresentationModel) : IconWidgetPresentation {
  /**
   * Emits one icon, then polls every millisecond until the presentation model's icon equals that
   * icon's model form, and only then emits the next. The flow therefore completes only after
   * whoever collects it has written the last icon into shown.icon.
   */
  override fun icon(): Flow<Icon> = flow { for (icon in icons) { emit(icon); while (shown.icon.valueOrNull != icon.toModel()) delay(1) } }
  override suspend fun getTooltipText(): String? = tooltip
  override suspend fun getShortcutText(): String? = null
}

/**
 * Keys are job names and values are the jobs. Each job receives the arguments that follow its
 * name.
 */
val jobs010: Map<String, (List<String>) -> Any?> = mapOf(
  "ports-filter" to { args ->
    require(args.size >= 3) { "give a port number and two or more ports KIND:TARGET:COUNTERPART" }
    // The first argument is the number that every filter compares against.
    val n = args[0].toInt()
    val ports = ports(args.drop(1))
    // All eight lines run over the same port list with the same n, so you can compare where a port
    // appears from filter to filter. The lists print through Port.toString.
    listOf(
      "direct: " + ForwardedPortsFilter.filterPortsByDirection(ports, PortDirectionType.DIRECT),
      "reversed: " + ForwardedPortsFilter.filterPortsByDirection(ports, PortDirectionType.REVERSED),
      "direct with target $n: " + ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, n),
      "reversed with target $n: " + ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, n),
      "direct with counterpart $n: " + ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, n),
      "reversed with counterpart $n: " + ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, n),
      "backend port $n: " + ForwardedPortsFilter.filterBackendForwardedPorts(ports, n),
      "frontend port $n: " + ForwardedPortsFilter.filterFrontendForwardedPorts(ports, n),
    ).joinToString("\n")
  },
  "status-widget" to { args ->
    require(args.size >= 2) { "give two or more icon paths, shown by the widget in turn" }
    // The collector writes icons into this model, and IconWidget waits on it before moving on to
    // its next icon.
    val presentationModel = WidgetPresentationModel()
    // Each path is loaded relative to IconWidget's class. The tooltip counts the paths, so three
    // paths give "3 icons".
    val widget = IconWidget(args.map { IconLoader.getIcon(it, IconWidget::class.java) }, "${args.size} icons", presentationModel)
    val widgetModel = PredefinedWidgetModel("example")
    val sent = mutableListOf<String>()
    // Records every icon path written to the model, in order. Lifetime.Eternal keeps the
    // subscription for the whole run.
    presentationModel.icon.advise(Lifetime.Eternal) { sent += it.path }
    // collectToProtocol suspends, so it runs inside runBlocking. It returns only once the widget's
    // icon flow has finished, which requires every icon to have reached presentationModel.icon.
    runBlocking {
      widget.collectToProtocol(presentationModel, widgetModel)
      "icons sent to the protocol: $sent\nwidget ${widgetModel.id} shows ${widgetModel.presentation.valueOrNull?.icon?.valueOrNull}\n" +
      "tooltip: ${widget.tooltipText()}, shortcut: ${widget.shortcutText()}"
    }
  },
  "project-view-data" to { args ->
    require(args.size >= 3 && args[0] in listOf("host", "guest", "guest+write")) {
      "give host, guest or guest+write, then two or more selected items: DIR/, DIR/FILE, @MODULE (with content root MODULE/) or #GROUP/PATH (a module group)"
    }
    val project = Project("example")
    // Modules from "@" items are appended to this list as they are read. A file takes
    // modules.firstOrNull() at the moment it is read, so in "guest @m a.kt" the file gets m, while
    // in "guest a.kt @m" it gets nothing unless the manager already lists a module.
    val modules = ModuleManager.getInstance(project).modules
    val directories = HashMap<String, ExampleDirectory>()
    // Caches directories by path, so a "src/" item and the parent of "src/A.kt" are the same
    // ExampleDirectory object.
    fun directory(path: String) = directories.getOrPut(path) { ExampleDirectory(project, path) }
    // Prefixes and suffixes are checked in order: "@" first, then "#", then a trailing "/". So
    // "@m/" is a module named "m/". A plain item's directory is the text before its last slash:
    // "src/A.kt" gets directory src, and "A.kt" gets none.
    val values = args.drop(1).map { item ->
      when {
        // The module gets a content root of the same name.
        item.startsWith("@") -> Module(item.drop(1), project).also { it.contentRoots += VirtualFile(item.drop(1)); modules += it }
        // "#a/b" becomes the group path [a, b].
        item.startsWith("#") -> ModuleGroup(item.drop(1).split('/'))
        item.endsWith("/") -> directory(item.dropLast(1))
        else -> ExampleFile(project, item, item.substringBeforeLast('/', "").ifEmpty { null }?.let(::directory), modules.firstOrNull())
      }
    }
    // host uses the local client id, and both guest variants act as guest-1.
    val session = ClientProjectSession(if (args[0] == "host") ClientId.localId else ClientId("guest-1"), project)
    // Only guest+write turns on file write access. Plain guest keeps the manager's default.
    if (args[0] == "guest+write") ClientPermissionManager.getInstance(session).fileWriteAccess = true
    // The session and the selection are the given data, which the provider reads back through get.
    val context = ExampleDataContext(mapOf(
      BackendDataKeys.PROJECT_SESSION to session,
      BackendDataKeys.PROJECT_VIEW_SELECTION to BackendProjectViewSelection(values.map { ExampleNode(project, it) }),
    ))
    // The context serves as both snapshot and sink. The provider reads the given values and writes
    // its own, and because of putIfAbsent the first write of a key wins.
    BackendProjectViewDataProvider().dataSnapshot(context, context)
    // Keys come out in the order the provider first wrote them, and lazy values are computed only
    // now, by read.
    context.data.keys.joinToString("\n") { key ->
      val value = context.read(key)
      "$key = " + when (value) {
        is Array<*> -> value.toList().toString()
        is IdeView -> "IDE view of directories " + value.getDirectories().toList()
        // Copy, cut and paste providers print just as "given". Other values print up to the first
        // '@', which drops the identity hash from a default toString.
        null -> "none"
        else -> if (key in listOf(PlatformDataKeys.COPY_PROVIDER, PlatformDataKeys.CUT_PROVIDER, PlatformDataKeys.PASTE_PROVIDER)) "given"
                else value.toString().substringBefore('@')
      }
    }
  },
  "quick-doc" to { args ->
    require(args.size >= 2) { "give two or more targets NAME[@LOCATION]: the first is documented, then each link from it (to the others, and to LINK for a name not given)" }
    val targets = args.filter { !it.startsWith("LINK") }.map { ExampleDocTarget(it.substringBefore('@'), it.substringAfter('@', "").ifEmpty { null }) }
    linkTargets(targets)
    val host = BackendEditorMouseHoverPopupHost(ClientProjectSession(ClientId("guest-1"), Project("example")))
    // If every argument starts with LINK, targets is empty and first() throws
    // NoSuchElementException.
    val first = targets.first()
    // The pointer always dereferences to this same target.
    val pointer = first.createPointer()
    runBlocking {
      val lines = mutableListOf("info of ${first.name}: " + QuickDocInfoScope(host, pointer, first)(this))
      for (name in args.drop(1).map { it.substringBefore('@') }) {
        val url = "psi_element://${name.removePrefix("LINK")}"
        lines += "link $url: " + QuickDocLinkScope(host, pointer, url)(this)
        // Requests the same link again under guest-1's client id. withClientId takes a plain
        // block, so the suspending scope needs its own nested runBlocking.
        lines += "link $url for guest-1: " + ClientId.withClientId(ClientId("guest-1")) { runBlocking { QuickDocClientScope(host, pointer, url)() } }
      }
      lines.joinToString("\n")
    }
  },
  "popup-chooser" to { args ->
    require(args.size >= 3) { "give a title and two or more items" }
    // The list holds every argument after the title.
    val list = JList(args.drop(1).toTypedArray())
    // Collects whatever the builder's item-chosen callback receives.
    val chosen = mutableListOf<String>()
    val builder = BackendBePopupChooserBuilder(ClientAppSession(ClientId("guest-1")), list)
    // The ad text counts the items, so a title plus three items reads "3 items".
    builder.setTitle(args[0]).setResizable(true).setMovable(true).setAdText("${args.size - 1} items", 0).setCancelOnClickOutside(false)
    // The filter sees each item as, for example, "alpha (5)" for "Alpha".
    builder.setNamerForFiltering(com.intellij.util.Function { "${it.lowercase()} (${it.length})" })
    builder.setItemChosenCallback(com.intellij.util.Consumer<String> { chosen += it })
    val popup = builder.createPopup()
    // When the builder returns some other popup, the job reports it and stops there.
    if (popup !is BackendBeAbstractPopup) return@to "not a backend popup: $popup"
    @Suppress("UNCHECKED_CAST")
    (popup.popupContentProvider.itemChosenCallBack as com.intellij.util.Consumer<String>).consume(args.last())
    val settings = popup.settings
    listOf(
      "popup: ${popup.javaClass.simpleName} for ${settings.session.clientId.value}",
      "title: ${settings.title}, ad: ${settings.adText}, resizable: ${settings.resizable}, movable: ${settings.movable}, " +
      "cancel on click outside: ${settings.cancelOnClickOutside}, content: ${settings.content?.javaClass?.simpleName}",
      "items as filtered: ${popup.popupContentProvider.itemNames()}",
      "chosen through the content's callback: $chosen",
    ).joinToString("\n")
  },
  "tool-window" to { args ->
    require(args.size >= 4) { "give an id, a title, a position (Left, Right, Bottom) and steps: show, activate, hide, title=NEW" }
    val project = Project("example")
    // Registering the manager as the project's ToolWindowManager service means lookups through the
    // project find this instance.
    val manager = BackendServerToolWindowManager(project).also { project.registerService(ToolWindowManager::class.java, it) }
    val session = ClientProjectSession(ClientId("guest-1"), project)
    // The title text property starts from args[1].
    val model = BeToolWindow(BeTextBox(Property(args[1])), BeToolWindowPosition.valueOf(args[2]), canCloseContents = true, sideTool = false)
    val lines = mutableListOf<String>()
    // A plug-in's factory: one content named after the window.
    val factory = object : ToolWindowFactory {
      // Records the client id that is current when the tool window calls init.
      override fun init(toolWindow: ToolWindow) { lines += "factory init of ${toolWindow.id} for ${ClientId.current.value}" }
      override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        // Adds one content named "<id> content", showing a label with the id.
        toolWindow.contentManager.addContent(object : Content {
          override val displayName = "${toolWindow.id} content"
          override val component: JComponent = JLabel(toolWindow.id)
        })
      }
    }
    // The tool window is bound to this lifetime, which is terminated once all steps are done.
    val lifetime = LifetimeDefinition()
    val toolWindow = BackendToolWindow(args[0], session, model, factory, lifetime)
    manager.registerToolWindow(session.clientId, toolWindow, model)
    fun state() = "available=${toolWindow.isAvailable} visible=${toolWindow.isVisible} active=${toolWindow.isActive} " +
                  "anchor=${toolWindow.anchor} stripe title=${toolWindow.stripeTitle} model state=${model.state.valueOrNull}"
    // init runs before any step, so "after init" is the starting state.
    toolWindow.init()
    lines += "after init: ${state()}"
    // Steps apply in order, with the state printed after each one. An unknown step throws
    // IllegalStateException and abandons the whole job.
    for (step in args.drop(3)) {
      when {
        step == "show" -> toolWindow.show(null)
        step == "hide" -> toolWindow.hide(null)
        step == "activate" -> toolWindow.activate(null, true, false)
        // Sets the model's title property directly rather than going through the tool window. For
        // example, title=Logs shows whether the stripe title follows the model.
        step.startsWith("title=") -> model.title.text.set(step.removePrefix("title="))
        else -> error("unknown step $step")
      }
      lines += "after $step: ${state()}"
    }
    // Reports the title after all steps.
    lines += "title (selected content): ${toolWindow.title}"
    lifetime.terminate()
    lines.joinToString("\n")
  },
  "quick-doc-endpoints" to { args ->
    require(args.size >= 2) { "give the editor ids that the guest asks about (FILE#N); the first is open, with its file's PSI and a documented element" }
    val project = Project("example")
    val session = ClientProjectSession(ClientId("guest-1"), project)
    val host = BackendEditorMouseHoverPopupHost(session)
    // The first id is the open editor. Its documentId.id also becomes the PSI file's path below.
    val open = TextControlId(args[0])
    val document = Document("class Example {}")
    BackendEditorHost.getInstance(session.appSession).registerEditor(open, object : Editor { override val document = document })
    val file: PsiFile = ExampleFile(project, open.documentId.id, null, null)
    // Ties the editor's document to the file, so a PSI lookup from the document finds it.
    PsiDocumentManager.getInstance(project).associate(document, file)
    // Answers every file and offset with a single target "Example", located at the file's name.
    DocumentationTargetProvider.providers += object : DocumentationTargetProvider {
      override fun documentationTargets(file: PsiFile, offset: Int) = listOf(ExampleDocTarget("Example", file.name))
    }
    runBlocking {
      // Sets up the session's endpoints, which has to happen before any request is sent.
      SessionEndpointsSetup(host)()
      val model = session.protocolModel.quickDocHostModel
      // Each id gets both calls at offset 6, which in "class Example {}" is the 'E' of Example.
      // Each call waits up to 3000 ms: a null answer prints "none", and a timeout prints "no
      // answer in 3 s".
      args.flatMap { id ->
        val request = SessionRequest(TextControlId(id), 6)
        listOf("quick doc session", "hover tooltip").map { call ->
          val answer = withTimeoutOrNull(3000) {
            (if (call == "hover tooltip") model.calcHoverTooltip.startSuspending(request) else model.startQuickDocSession.startSuspending(request)) ?: "none"
          }
          "$call for $id: " + (answer ?: "no answer in 3 s")
        }
      }.joinToString("\n")
    }
  },
  "notification-route" to { args ->
    require(args.size >= 2) { "give two or more CLIENT:TITLE notifications (client Host is the local one)" }
    val router = GuestNotificationRouter()
    val project = Project("host")
    val lines = args.map { spec ->
      val (client, title) = spec.split(':', limit = 2)
      // The split above is at the first ':' only, so "Host:a:b" means client Host with title
      // "a:b". A spec with no colon throws. Routing runs under that client's id, and the boolean
      // it returns chooses the line.
      val routed = ClientId.withClientId(ClientId(client)) {
        router.routeNotification(Notification("example", title, "", NotificationType.INFORMATION), project)
      }
      "$client $title: " + if (routed) "sent to the client" else "shown by the host"
    }
    // Takes the distinct client ids in first-seen order, then lists the titles that
    // GuestNotifications.take returns for each.
    val clients = args.map { ClientId(it.substringBefore(':')) }.distinct()
    (lines + clients.map { "${it.value} received " + GuestNotifications.take(it).map { n -> n.title } }).joinToString("\n")
  },
)
