/*
 * Keeps a Swing LuxFrontendPanel and a remote LxPanel model in step in both directions. Size
 * limits, cursor, graphics configuration and local components arriving from the model are applied
 * to the Swing panel, while the panel's own size, screen position and visibility are written back
 * to the model. Every value received or sent is also reported to the registered signal listeners.
 * Bursts of resizes can be merged through a MergingUpdateQueue whose span comes from a registry
 * value, and drawing goes through a LuxRenderer that is refreshed when the panel becomes showing
 * or the graphics configuration changes. Every subscription made here is scoped to the
 * constructor's lifetime.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.split.connection.stats.entity.data.EntityStatistics
import com.intellij.platform.split.connection.stats.wire.WireStatsMode
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel.LuxComponentSignalListener
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent

import javax.swing.SwingUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Binds one panel to one model for the given lifetime; the init block subscribes to both sides, so
 * the adapter is fully wired once construction finishes.
 */
@Suppress("LeakingThis")
class LuxFrontendPanelAdapter(
  private val lifetime: Lifetime,
  private val panel: LuxFrontendPanel,
  private val model: LxPanel
) {
  private val logger: Logger = Logger.getInstance(LuxFrontendPanelAdapter::class.java)
  /**
   * A separate logger category, so the stack traces written through traceCallSite can be switched
   * on apart from the main logger's trace output.
   */
  private val paranoidLogger: Logger = Logger.getInstance(
    decryptString(1887408000 - 10965, 1887408000 - 10989, 125157754581035L.toInt()) + LuxFrontendPanelAdapter::class.java.name)

  /**
   * Read once to build the queue below; later changes reach the queue through the registry
   * listener in init.
   */
  private val resizingTimespan: RegistryValue = Registry.get(
    decryptString(1887408000 - 10967, -1887408000 + 32165, 125157754581035L.toInt()))
  /**
   * The span is in milliseconds; the queue starts active, and ANY_COMPONENT keeps it from
   * depending on any particular component being showing.
   */
  private val resizingQueue: MergingUpdateQueue = MergingUpdateQueue(
    decryptString(1887408000 - 10968, -1887408000 + 4948, 125157754581035L.toInt()),
    resizingTimespan.asInteger(), true,
    MergingUpdateQueue.ANY_COMPONENT)

  /**
   * Draws the model's graphics into the panel in paintComponent, and is refreshed through
   * updateRenderer.
   */
  private val renderer: LuxRenderer = LuxRenderer(lifetime, panel, model.graphics)
  
  /**
   * Looked up again on every access rather than stored.
   */
  private val clientService: LuxClientService
    get() = LuxClientService.instance
  
  /**
   * The notify helpers walk this list in insertion order; nothing in this class removes entries.
   */
  private val signalListeners = mutableListOf<LuxComponentSignalListener>()
  
  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  var statisticsData: EntityStatistics? = null
    private set
  
  fun getSignalListeners(): List<LuxComponentSignalListener> {
    return signalListeners
  }
  
  /**
   * Reports values that came from the model; notifyListenersSent below reports values being
   * written to the model.
   */
  private fun notifyListenersReceived(flowPlace: String, valueOrUpdate: Any?) {
    for (listener in signalListeners) {
      listener.signalReceived(flowPlace, valueOrUpdate)
    }
  }
  
  private fun notifyListenersSent(flowPlace: String, valueOrUpdate: Any?) {
    for (listener in signalListeners) {
      listener.signalSent(flowPlace, valueOrUpdate)
    }
  }
  
  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) {
    // The listener stays registered only while the given lifetime, not the adapter's own lifetime,
    // is alive.
    renderer.listeners.addUnique(lifetime, listener)
  }

  init {
    // Each new minimum size is logged, reported, applied, and then revalidated so the layout takes
    // it into account.
    model.minimumSize.advise(lifetime) {
      val key = 123868747450825L.toInt()
      logger.tracePanelEvent {
        decryptString(-1890684750 + 44192, -1890684750 + 42046, key) + it +
        decryptString(-1890684750 + 44203, -1890684750 + 54268, key) + model.location
      }
      notifyListenersReceived(decryptString(-1890684750 + 44219, -1890684750 + 58260, key), it);
      panel.minimumSize = it.fromLx();
      panel.revalidate();
    }
    model.maximumSize.advise(lifetime) {
      val key = 71957670416623L.toInt()
      logger.tracePanelEvent {
        decryptString(211678050 - 28441, -211678050 + 947, key) + it +
        decryptString(211678050 - 28391, 211678050 - 5594, key) + model.location
      }
      notifyListenersReceived(decryptString(211678050 - 28442, -211678050 + 14594, key), it);
      panel.maximumSize = it.fromLx();
      panel.revalidate()
    }
    // Besides the relayout, a repaint is requested because the visible area can change with the
    // preferred size.
    model.preferredSize.advise(lifetime) {
      val key = 33919706341006L.toInt()
      logger.tracePanelEvent {
        decryptString(1945340940 + 15906, 1945340940 + 28134, key) + it +
        decryptString(1945340940 + 15886, 1945340940 + 2013, key) + model.location
      }
      notifyListenersReceived(decryptString(1945340940 + 15907, 1945340940 + 18491, key), it);
      panel.preferredSize = it.fromLx();
      panel.revalidate();
      panel.repaint();

      // Only window models resize their host window: pack applies the new preferred size, then the
      // bounds are clamped to the screen.
      if (model is LxWindow) {
        val window = SwingUtilities.windowForComponent(panel)
        if (window != null) {
          window.pack()
          // keep the packed window on screen
          val bounds = window.bounds
          ScreenUtil.fitToScreen(bounds)
          window.bounds = bounds
        }
      }
    }
    model.cursor.advise(lifetime) {
      val key = 56376294417397L.toInt()
      notifyListenersReceived(decryptString(-553639680 - 43433, -553770750 + 59077, key), it);
      UIUtil.setCursor(panel, it.fromLx());
    }

    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    // The listener is disposed through a disposable nested in the lifetime, so it stops updating
    // the queue span when the adapter's lifetime ends.
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())

    // Each local component gets its own lifetime, which ends when that component leaves the model,
    // so its Swing counterpart is unbound and removed.
    model.localComponents.view(lifetime) { componentLifetime, _, componentModel ->
      bindLocalComponent(componentLifetime, componentModel)
    }
    
    panel.addHierarchyListener {
      // changeFlags is a bit set; any hierarchy change that does not include SHOWING_CHANGED is
      // ignored here.
      if (it.changeFlags.toInt() and HierarchyEvent.SHOWING_CHANGED == 0) return@addHierarchyListener
      if (!panel.isShowing) return@addHierarchyListener
      updateRenderer()
    }

    // A newValue that is not a GraphicsConfiguration is ignored; otherwise it is converted and
    // stored in the model, and the advise at the end of init then refreshes the renderer.
    panel.addPropertyChangeListener(decryptString(1887408000 - 10969, 1887408000 - 16830, 125157754581035L.toInt())) { e ->
      val key = 21441801588651L.toInt()
      val gc = e.newValue as? GraphicsConfiguration ?: return@addPropertyChangeListener
      val gcModel = gc.toModel()
      logger.tracePanelEvent {
        decryptString(-1324855560 + 3085, -1324855560 - 570, key) + model +
        decryptString(-1324855560 + 3084, 1324855560 + 6696, key) + gcModel
      }
      model.graphicsConfiguration.set(gcModel)
    }

    addDisplayChangeListener(lifetime) {
      // The display callback may arrive off the EDT, so the Swing state is read on the EDT; a
      // panel without a graphics configuration is skipped.
      UIUtil.invokeLaterIfNeeded {
        val key = 7660607669182L.toInt()
        val gc = panel.graphicsConfiguration ?: return@invokeLaterIfNeeded
        val gcModel = gc.toModel()
        logger.tracePanelEvent {
          decryptString(1613995980 - 18614, -1613995980 + 34070, key) + model +
          decryptString(1613995980 - 18613, 1613995980 - 14057, key) + gcModel
        }
        model.graphicsConfiguration.set(gcModel)
      }
    }

    // Any new graphics configuration, whether set locally above or by the host, leads to a
    // renderer update.
    model.graphicsConfiguration.advise(lifetime) {
      updateRenderer()
    }
  }
  
  /**
   * The component is reported to listeners before a binder is looked up, so it is reported even
   * when no LuxFrontendLocalComponentBinder extension accepts it and it is then left unbound.
   */
  private fun bindLocalComponent(lifetime: Lifetime, componentModel: LxLocalComponent) {
    val key = 34571269637342L.toInt()
    logger.tracePanelEvent {
      decryptString(-1077919680 + 36881, 1077919680 - 42704, key) + componentModel::class.simpleName +
      decryptString(-1077919680 + 36886, 1077919680 - 20933, key) + model.location
    }
    notifyListenersReceived(decryptString(-1077919680 + 36887, -1077919680 + 24876, key), componentModel)

    // The first extension that accepts the model wins; the order of the extension list decides
    // between several matching binders.
    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull { it.accept(componentModel) }
                 ?: return

    val localComponent = binder.bind(lifetime, componentModel, panel)

    componentModel.bounds.advise(lifetime) {
      val boundsKey = 67414493802152L.toInt()
      logger.tracePanelEvent {
        decryptString(-687068940 - 44785, -687068940 - 61075, boundsKey) + it +
        decryptString(-687068940 - 44728, -687200010 + 64217, boundsKey) + componentModel.location
      }
      notifyListenersReceived(decryptString(-687068940 - 44760, 687200010 - 61240, boundsKey) + componentModel.location +
                              decryptString(-687068940 - 44759, -687068940 - 59052, boundsKey), it)
      // Bounds come from the model in panel coordinates and are applied directly, followed by a
      // revalidate.
      localComponent.bounds = it.fromLx()
      localComponent.revalidate()
    }

    componentModel.visible.advise(lifetime) {
      val visibleKey = 13146343614999L.toInt()
      logger.tracePanelEvent {
        decryptString(551280420 + 8061, 551280420 - 9499, visibleKey) + it +
        decryptString(551280420 + 8031, 551280420 - 14260, visibleKey) + componentModel.location
      }
      notifyListenersReceived(decryptString(551280420 + 8060, -551280420 + 9227, visibleKey) + componentModel.location +
                              decryptString(551280420 + 8067, -551280420 - 5215, visibleKey), it)
      localComponent.isVisible = it
    }

    // The component is added only if the lifetime is still alive, and it is removed from the panel
    // when that lifetime ends.
    lifetime.bracketIfAlive(
      { panel.add(localComponent) },
      { panel.remove(localComponent) }
    )
  }

  /**
   * A model with no visibility value yet counts as hidden.
   */
  fun isVisible(): Boolean = model.visible.valueOrDefault(false)

  fun setVisible(visible: Boolean) {
    val key = 73047458248470L.toInt()
    logger.trace {
      decryptString(1345564620 - 35888, 1345564620 - 32589, key) + model.visible.valueOrNull +
      decryptString(1345564620 - 35887, -1345564620 + 37115, key) + visible +
      decryptString(1345564620 - 35914, 1345564620 - 13659, key) + model.location
    }
    
    // The Throwable is built only when trace is enabled on the separate logger, and is logged only
    // to record who called.
    paranoidLogger.traceCallSite {
      Throwable()
    }

    notifyListenersSent(decryptString(1345564620 - 35913, -1345564620 + 36652, key), visible)

    // When showing, the renderer is updated before the model's visibility is set; hiding does not
    // touch the renderer.
    if (visible) updateRenderer()
    model.visible.set(visible)
  }

  fun updatePositionForModel() {
    val key = 40126486015597L.toInt()
    // locationOnScreen throws IllegalComponentStateException when the panel is not showing, so
    // callers must call this only while the panel is on screen.
    val point = panel.locationOnScreen

    notifyListenersSent(decryptString(1393405170 + 36360, -1393405170 - 30848, key), point.toLx())

    logger.tracePanelEvent {
      decryptString(1393405170 + 36363, -1393405170 - 37574, key) + model.position.valueOrNull +
      decryptString(1393405170 + 36362, -1393405170 - 43498, key) + point.toLx() +
      decryptString(1393405170 + 36359, 1393405170 + 46616, key) + model.location
    }

    paranoidLogger.traceCallSite {
      Throwable()
    }

    model.position.set(point.toLx())
  }

  /**
   * Each instance gets a fresh identity object, so equality does not merge instances; merging
   * relies on canEat instead.
   */
  private inner class ResizeUpdate : Update(Object()) {
    override fun run() {
      // Queue updates run outside the EDT, so the model write is moved onto the EDT through the
      // adapter's coroutine scope.
      launchOnEDT {
        doUpdateSizeForModel()
      }
    }

    override fun canEat(update: Update): Boolean {
      // A queued resize absorbs any other pending resize, so one model update runs per merge span.
      return update is ResizeUpdate
    }
  }

  fun updateSizeForModel() {
    val size = panel.size

    // Skips when the model already holds this size, for example a panel of 300x200 when the model
    // already says 300x200.
    if (size.toLx() == model.size.valueOrNull) {
      return
    }

    // Captured before setVisible so that the first size report is detected.
    val sizeIsUnknown = model.size.valueOrNull == null
    // With the frontend owning layout, a size report makes a hidden panel visible first.
    if (model.layoutSource === LuxLayoutSource.Frontend && !isVisible()) {
      setVisible(true)
    }

    // The first size, or a span of 0, is sent at once; any later change waits in the queue, and
    // the queue's span decides how long.
    if (sizeIsUnknown || resizingTimespan.asInteger() == 0) {
      doUpdateSizeForModel()
      return
    }

    // merge a burst of resizes into one size update
    resizingQueue.queue(ResizeUpdate())
  }

  private fun doUpdateSizeForModel() {
    val key = 88776855455557L.toInt()
    // Reads the size again at run time, so a queued update sends the latest size rather than the
    // one seen when it was queued.
    val size = panel.size

    // Degenerate sizes are never sent: 1x500 or 800x0 returns here, while 2x2 passes.
    if (size.width <= 1) return
    if (size.height <= 1) return

    notifyListenersSent(decryptString(118487280 + 56038, -118487280 - 46445, key), size.toLx())

    logger.tracePanelEvent {
      decryptString(118487280 + 56041, 118487280 + 48659, key) + model.size.valueOrNull +
      decryptString(118487280 + 56036, -118487280 - 50948, key) + size.toLx() +
      decryptString(118487280 + 56033, 118487280 + 37170, key) + model.location
    }

    paranoidLogger.traceCallSite {
      Throwable()
    }

    model.size.set(size.toLx())
  }


  fun updateRenderer() {
    // Does nothing once the lifetime has ended, which protects late hierarchy or property events.
    lifetime.executeIfAlive {
      renderer.updateRenderer()
    }
  }

  fun paintComponent(g: Graphics) {
    // The cast requires a Graphics2D; any other Graphics fails with ClassCastException.
    renderer.draw(g as Graphics2D)
  }
  
  fun enableStatisticsGathering() {
    // Throws IllegalArgumentException when the client has no wire statistics or they are not in
    // per-entity mode.
    require(clientService.wireStats?.currentMode() == WireStatsMode.PerEntity)
    { decryptString(-1869844620 + 32761, -1869844620 + 12954, 134692044225531L.toInt()) }
    statisticsData = clientService.wireStats!!.forEntity(model.rdid)
  }
  
  protected fun launchOnEDT(runnable: () -> Unit): Job {
    // Runs on the EDT with ModalityState.any, so it is not held back by modal dialogs, and is
    // cancelled with the lifetime's scope.
    return lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      runnable()
    }
  }

  /**
   * Asks the host to repaint through the requestRepaint call, and runs the optional callback when
   * a success result arrives.
   */
  internal fun forceHostToRepaint(onRepaintFinished: (() -> Unit)? = null) {
    val key = 80758070443564L.toInt()
    notifyListenersSent(decryptString(199619610 + 13977, -199619610 - 31993, key), null)

    logger.tracePanelEvent {
      decryptString(199619610 + 13978, -199619610 - 31590, key) + model.location
    }

    paranoidLogger.traceCallSite {
      Throwable()
    }

    model.requestRepaint.startAndAdviseSuccess(Unit) {
      val finishKey = 137634503658620L.toInt()
      logger.tracePanelEvent {
        decryptString(2018346930 - 44773, -2018346930 + 52027, finishKey) + model.location
      }
      if (onRepaintFinished != null) {
        // A registry flag chooses between deferring the callback with invokeLater and running it
        // directly on the thread that delivered the result.
        if (Registry.`is`(decryptString(2018346930 - 44772, 2018346930 - 53524, finishKey))) {
          SwingUtilities.invokeLater {
            onRepaintFinished()
          }
        } else {
          onRepaintFinished()
        }
      }
    }
  }

  internal fun getBitmapSizeInBytes(): Long = renderer.getBitmapSizeInBytes()

  override fun toString(): String {
    // Produces the class simple name, a separator from the string table, and the panel's luxId.
    return "${this::class.simpleName}${decryptString(2086372260 - 28605, 2086372260 - 15808, 109794457601918L.toInt())}${panel.luxId}"
  }

  private companion object {
    // per-position masks used while unpacking the packed string table
    private val CHUNK_MASKS = intArrayOf(46, 113, 30, 100, 97, 38, 73)

    // start offsets selected by the first character of a packed entry
    private val ENTRY_OFFSETS = intArrayOf(
      249, 124, 37, 36, 175, 72, 10, 45, 113, 61,
      95, 78, 130, 210, 86, 46, 226, 126, 239, 74,
      127, 118, 155, 32, 114, 185, 77, 82, 101, 218,
      220, 163, 102, 236, 178, 12, 73, 131, 168, 6,
      120, 75, 91, 100, 123, 253, 4, 67, 24, 148,
      174, 59, 76, 133, 152, 173, 202, 132, 13, 56,
      103, 159, 215, 69, 166, 241, 180, 177, 98, 170,
      244, 117, 145, 200, 38, 5, 90, 176, 255, 42,
      212, 92, 109, 2, 191, 18, 64, 171, 223, 7,
      209, 97, 188, 165, 144, 137, 11, 134, 33, 225,
      9, 44, 206, 221, 58, 203, 30, 25, 251, 110,
      107, 87, 240, 29, 50, 23, 235, 231, 164, 196,
      52, 216, 151, 252, 195, 158, 214, 156, 147, 184,
      26, 34, 204, 16, 207, 60, 238, 237, 129, 48,
      85, 8, 47, 211, 245, 99, 192, 43, 248, 104,
      21, 35, 161, 233, 224, 22, 183, 66, 125, 179,
      39, 190, 111, 112, 227, 228, 213, 193, 19, 116,
      169, 94, 219, 84, 79, 65, 49, 181, 154, 153,
      55, 17, 146, 189, 208, 254, 1, 139, 54, 138,
      0, 172, 167, 187, 93, 182, 51, 71, 247, 15,
      89, 105, 217, 128, 143, 41, 27, 198, 150, 230,
      246, 70, 122, 160, 28, 142, 96, 201, 197, 57,
      121, 108, 106, 234, 136, 232, 53, 80, 83, 194,
      250, 229, 243, 135, 157, 14, 162, 186, 68, 31,
      141, 62, 20, 205, 119, 115, 222, 81, 149, 63,
      140, 88, 199, 242, 3, 40
    )

    /**
     * Both tables have 55 slots indexed by the same slot number; the first is filled in the init
     * block, the second caches decoded results on demand.
     */
    private val packedStrings = arrayOfNulls<String>(55)
    private val decodedStrings = arrayOfNulls<String>(55)

    init {
      // The second call starts at the slot returned by the first, so its chunks follow on in the
      // same table.
      val next = unpackChunks("", 8, 106, 0)
      unpackChunks("", 29, 56, next)
    }

    // splits length-prefixed chunks out of the packed data and stores them from the given slot on
    private fun unpackChunks(data: String, firstLength: Int, chunkKey: Int, firstSlot: Int): Int {
      var slot = firstSlot
      var length = firstLength
      var start = 0
      while (true) {
        // Each character is XORed with chunkKey and a per-position mask; index 7 of a chunk reuses
        // mask 0, because the masks repeat every 7 characters.
        val chars = data.substring(start, start + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (chunkKey xor CHUNK_MASKS[i % 7])).toChar()
        }
        packedStrings[slot++] = String(chars).intern()
        start += length
        if (start >= data.length) return slot
        // After each chunk, one character of data holds the length of the next chunk; the loop
        // ends at the end of data and returns the next free slot.
        length = data[start].code
        start++
      }
    }

    // lazily decodes and caches a string of the packed table
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot is the low 16 bits of index XOR key XOR a fixed constant, so callers address
      // entries through pairs of numbers rather than by a plain slot number.
      val slot = (index xor key xor 0xffffd484.toInt()) and 0xffff
      // A slot decoded once is served from the cache on every later call.
      decodedStrings[slot]?.let { return it }
      val chars = packedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first character picks the starting offset.
      val offset = ENTRY_OFFSETS[chars[0].code and 0xff]
      val mixed = seed xor key
      // The even and odd keys come from the low and the second byte of seed XOR key, minus the
      // offset, wrapped into 0..255; for example, a low byte of 10 with offset 37 gives -27, then
      // 229.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits (1 becomes 32) and mixed with the decoded
          // character, so each key depends on the output before it.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The interned result is cached so that repeated calls return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}

// <editor-fold desc="Log-levels-related machinery">
private inline fun Logger.tracePanelEvent(message: () -> String) {
  // The message lambda is inlined and run only when trace is enabled, so the string building and
  // table lookups cost nothing otherwise.
  if (isTraceEnabled) trace(message.invoke())
}

/**
 * Passes a Throwable to trace so that the current stack is logged; the throwable is created only
 * when trace is enabled.
 */
private inline fun Logger.traceCallSite(throwable: () -> Throwable) {
  if (isTraceEnabled) trace(throwable.invoke())
}
// </editor-fold desc="Log-levels-related machinery">
