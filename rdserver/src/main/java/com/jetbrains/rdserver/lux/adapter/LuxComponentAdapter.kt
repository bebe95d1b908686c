/*
 * Keeps an AWT window and a remote Lux panel model in step: changes to position, size, visibility,
 * graphics configuration and incoming events are applied to the window, and window-side changes
 * are written back into the model. The model handlers are attached for the adapter's nested
 * lifetime in the constructor, while painting only works between bindTo and unbind, when a
 * graphics adapter from the host connection is present. A shared reentrancy flag keeps each
 * direction of synchronization from echoing back into the other. A layout flag suppresses repaints
 * and defers queued actions until notifyLayoutFinish. Trace messages are built from a lazily
 * decoded string table held in the companion.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxAbstractComponent
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.fromModel
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper

import java.awt.AWTEvent
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer

import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities

import sun.awt.AWTAccessor

/**
 * Binds an AWT [Window] to its Lux panel model and forwards position, size, visibility,
 * events and painting between them.
 */
abstract class LuxComponentAdapter protected constructor(
  outerLifetime: Lifetime,
  protected val model: LxPanel,
  val window: Window
) {

  /**
   * State shared by every adapter instance: the local component id counter, the timestamp holder
   * and the string tables used for log text.
   */
  companion object {
    /**
     * Shared by all adapters, so ids from addLocalComponent do not repeat across windows in one
     * process.
     */
    private var localComponentCounter = 0

    /**
     * Static holder read and written through getTimestamps and setTimestamps; the companion
     * initializer resets it to null.
     */
    private var currentTimestamps: Array<ActionTimestamp>? = null

    /**
     * Two parallel tables of 51 slots: encoded entries are filled once by the companion
     * initializer, and the decoded entry at the same index is filled on first use by
     * decryptString.
     */
    private val encodedStrings = arrayOfNulls<String>(51)
    private val decodedStrings = arrayOfNulls<String>(51)

    @JvmStatic fun getTimestamps() = currentTimestamps
    @JvmStatic fun setTimestamps(value : Array<ActionTimestamp>?) { currentTimestamps = value }

    // Lazily decodes an entry of the string table.
    private fun decryptString(id : Int, seed : Int, methodKey : Int) : String {
      // The slot is chosen by xoring id with methodKey and a fixed constant, then keeping the low
      // 16 bits, so the same id gives a different slot under a different methodKey.
      val index = (id xor methodKey xor 0xfffff4e7.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first encoded character picks a shift value from this fixed
        // one-to-one table; that shift offsets both starting keys below.
        val shift = when (chars[0].code and 0xff) {
          0 -> 144; 1 -> 244; 2 -> 217; 3 -> 178; 4 -> 12; 5 -> 93; 6 -> 39; 7 -> 230
          8 -> 159; 9 -> 27; 10 -> 103; 11 -> 202; 12 -> 171; 13 -> 63; 14 -> 221; 15 -> 82
          16 -> 50; 17 -> 99; 18 -> 95; 19 -> 3; 20 -> 168; 21 -> 102; 22 -> 34; 23 -> 41
          24 -> 140; 25 -> 251; 26 -> 175; 27 -> 245; 28 -> 73; 29 -> 60; 30 -> 169; 31 -> 1
          32 -> 122; 33 -> 75; 34 -> 72; 35 -> 252; 36 -> 139; 37 -> 64; 38 -> 220; 39 -> 2
          40 -> 32; 41 -> 110; 42 -> 91; 43 -> 69; 44 -> 213; 45 -> 135; 46 -> 186; 47 -> 229
          48 -> 28; 49 -> 210; 50 -> 235; 51 -> 248; 52 -> 40; 53 -> 214; 54 -> 151; 55 -> 105
          56 -> 177; 57 -> 146; 58 -> 147; 59 -> 29; 60 -> 205; 61 -> 145; 62 -> 48; 63 -> 108
          64 -> 215; 65 -> 129; 66 -> 133; 67 -> 234; 68 -> 38; 69 -> 70; 70 -> 66; 71 -> 83
          72 -> 127; 73 -> 250; 74 -> 65; 75 -> 24; 76 -> 96; 77 -> 67; 78 -> 123; 79 -> 253
          80 -> 191; 81 -> 236; 82 -> 166; 83 -> 13; 84 -> 26; 85 -> 7; 86 -> 130; 87 -> 249
          88 -> 59; 89 -> 180; 90 -> 77; 91 -> 115; 92 -> 25; 93 -> 49; 94 -> 237; 95 -> 199
          96 -> 148; 97 -> 170; 98 -> 149; 99 -> 43; 100 -> 211; 101 -> 118; 102 -> 167; 103 -> 106
          104 -> 190; 105 -> 125; 106 -> 5; 107 -> 164; 108 -> 19; 109 -> 193; 110 -> 111; 111 -> 44
          112 -> 51; 113 -> 187; 114 -> 181; 115 -> 62; 116 -> 33; 117 -> 76; 118 -> 158; 119 -> 21
          120 -> 20; 121 -> 142; 122 -> 46; 123 -> 113; 124 -> 17; 125 -> 121; 126 -> 104; 127 -> 100
          128 -> 176; 129 -> 89; 130 -> 90; 131 -> 31; 132 -> 42; 133 -> 97; 134 -> 219; 135 -> 227
          136 -> 185; 137 -> 223; 138 -> 30; 139 -> 80; 140 -> 172; 141 -> 126; 142 -> 182; 143 -> 4
          144 -> 57; 145 -> 58; 146 -> 107; 147 -> 112; 148 -> 200; 149 -> 92; 150 -> 47; 151 -> 222
          152 -> 10; 153 -> 116; 154 -> 198; 155 -> 196; 156 -> 6; 157 -> 206; 158 -> 18; 159 -> 218
          160 -> 78; 161 -> 114; 162 -> 36; 163 -> 224; 164 -> 137; 165 -> 225; 166 -> 212; 167 -> 132
          168 -> 208; 169 -> 141; 170 -> 14; 171 -> 173; 172 -> 15; 173 -> 226; 174 -> 188; 175 -> 131
          176 -> 201; 177 -> 8; 178 -> 128; 179 -> 153; 180 -> 238; 181 -> 162; 182 -> 231; 183 -> 165
          184 -> 55; 185 -> 136; 186 -> 239; 187 -> 119; 188 -> 203; 189 -> 184; 190 -> 22; 191 -> 86
          192 -> 246; 193 -> 194; 194 -> 204; 195 -> 243; 196 -> 228; 197 -> 156; 198 -> 160; 199 -> 232
          200 -> 84; 201 -> 174; 202 -> 94; 203 -> 150; 204 -> 101; 205 -> 189; 206 -> 52; 207 -> 87
          208 -> 81; 209 -> 247; 210 -> 241; 211 -> 207; 212 -> 56; 213 -> 35; 214 -> 71; 215 -> 138
          216 -> 240; 217 -> 242; 218 -> 134; 219 -> 88; 220 -> 23; 221 -> 209; 222 -> 0; 223 -> 192
          224 -> 195; 225 -> 254; 226 -> 98; 227 -> 54; 228 -> 16; 229 -> 197; 230 -> 161; 231 -> 152
          232 -> 68; 233 -> 157; 234 -> 117; 235 -> 45; 236 -> 85; 237 -> 53; 238 -> 61; 239 -> 155
          240 -> 11; 241 -> 255; 242 -> 154; 243 -> 163; 244 -> 143; 245 -> 233; 246 -> 179; 247 -> 9
          248 -> 37; 249 -> 183; 250 -> 216; 251 -> 109; 252 -> 79; 253 -> 124; 254 -> 74
          else -> 120
        }
        // Both starting keys come from seed xor methodKey: the low byte for even positions and the
        // second byte for odd positions, each reduced by the shift and wrapped back into 0..255.
        val seedBits = seed xor methodKey
        var evenKey = (seedBits and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seedBits and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each keep their own running key; after a character is decoded,
        // its key is rotated right by 3 within 8 bits and xored with the decoded character, so
        // each output depends on every earlier character at the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls for the same slot skip decoding and return the same
        // String instance.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    // Fills the string table from two length-prefixed blobs.
    init {
      // Reads length-prefixed parts from the first blob, then from a second blob with a different
      // key and first length, storing each part in the next encodedStrings slot. Each character is
      // xored with the blob key combined with a mask that repeats every 7 characters. After a
      // part, the next character of the blob gives the following part's length; once a blob ends,
      // the loop either switches to the second blob or stops.
      setTimestamps(null)
      var count = 0
      var blob = ""
      var key = 119
      var partLength = 13
      var position = 0
      var secondBlob = false
      while (true) {
        val chars = blob.substring(position, position + partLength).toCharArray()
        for (charIndex in chars.indices) {
          val mask = when (charIndex % 7) {
            0 -> 19
            1 -> 119
            2 -> 109
            3 -> 108
            4 -> 117
            5 -> 123
            else -> 33
          }
          chars[charIndex] = (chars[charIndex].code xor (key xor mask)).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        position += partLength
        if (position < blob.length) {
          partLength = blob[position].code
          position++
          continue
        }
        if (secondBlob) {
          break
        }
        secondBlob = true
        blob = ""
        key = 64
        partLength = 15
        position = 0
      }
    }
  }

  /**
   * Normal adapter logging.
   */
  protected val logger: Logger = Logger.getInstance(LuxComponentAdapter::class.java)
  /**
   * A separate logger whose category is a decoded prefix plus the class name, so stack-trace
   * tracing can be switched on apart from ordinary trace output.
   */
  protected val paranoidLogger: Logger = Logger.getInstance(decryptString(-1055899920 + 24585, -1055899920 + 45966, 9690502097434L.toInt()) + LuxComponentAdapter::class.java.name)

  /**
   * True between notifyLayoutStarts and notifyLayoutFinish; repaint returns early while it is set.
   */
  private var isInLayout: Boolean = false
  /**
   * Filled by runOrQueueAfterLayout during layout and drained in order by notifyLayoutFinish.
   */
  private val afterLayoutActions = ArrayList<() -> Unit>()

  /**
   * Guards against re-entering model/window synchronization.
   */
  private var reenterLock: Boolean = false

  /**
   * Child of the outer lifetime, so terminating either one ends every model subscription, the
   * disposable and the registration below.
   */
  val lifetime = outerLifetime.createNested()
  /**
   * Set by bindTo and cleared by the binding's termination callback; it is non-null only while a
   * connection is attached.
   */
  private var bindingLifetime: LifetimeDefinition? = null
  val disposable: Disposable = lifetime.createNestedDisposable()

  /**
   * The adapter is registered with the host service for its own lifetime, which is also the
   * lifetime of every subscription set up in this initializer.
   */
  val luxId = LuxHostService.getInstance().register(lifetime, this)
  /**
   * Non-null exactly while bound; isBound, session, painting and the graphics setters all depend
   * on it.
   */
  private var graphicsAdapter: LuxGraphicsAdapter? = null

  init {
    val key = 9690502097434L.toInt()
    // Trace text is built only when trace is on; the paranoid logger records a Throwable so the
    // creation call stack is visible.
    if (logger . isTraceEnabled ) {
      logger . trace ( decryptString(-1055899920 + 24587, -1055899920 + 43366, key) + this )
    }
    if (paranoidLogger . isTraceEnabled ) {
      paranoidLogger . trace ( Throwable())
    }

    // Any termination path, including the outer lifetime ending, runs dispose, which also moves
    // focus out of this window if needed.
    lifetime.onTermination {
      dispose()
    }

    // Each model property handler converts the model value and applies it to the window through a
    // receive method, which checks the reentrancy flag so a value just written by a send method is
    // not applied back.
    model.position.advise(lifetime) {
      val positionKey = 120712440190876L.toInt()
      if (logger . isTraceEnabled ) {
        logger . trace ( decryptString(1910607390 + 21817, -1910607390 - 17016, positionKey) + it + decryptString(1910607390 + 21837, -1910607390 - 10374, positionKey) + ( model . location ) )
      }
      receivePosition(fromLxInt(it))
    }

    model.size.advise(lifetime) {
      val sizeKey = 101057773326434L.toInt()
      if (logger . isTraceEnabled ) {
        logger . trace ( decryptString(-1487775570 - 46083, 1487775570 + 46935, sizeKey) + it + decryptString(-1487775570 - 46105, 1487775570 + 26448, sizeKey) + ( model . location ) )
      }
      receiveSize(it.width, it.height)
    }

    model.events.advise(lifetime) {
      val eventKey = 123028771872295L.toInt()
      if (logger . isTraceEnabled ) {
        logger . trace ( decryptString(566353470 - 29519, -566353470 + 35775, eventKey) + it + decryptString(566353470 - 29550, -566353470 + 40741, eventKey) + ( model . location ) )
      }
      receiveEvent(it)
    }

    model.visible.advise(lifetime) {
      val visibleKey = 77079416773380L.toInt()
      if (logger . isTraceEnabled ) {
        logger . trace ( decryptString(-1933675710 - 879, 1933675710 + 641, visibleKey) + it + decryptString(-1933675710 - 847, 1933675710 + 14598, visibleKey) + ( model . location ) )
      }
      receiveVisibilityChange(it)
    }

    // A configuration from the model is applied only while bound; setGraphicsConfiguration ignores
    // it otherwise.
    model.graphicsConfiguration.advise(lifetime) {
      setGraphicsConfiguration(fromModel(it))
    }

    // Installs the handler for repaint calls from the model; it repaints through the graphics
    // adapter when bound and does nothing otherwise.
    model.requestRepaint.set { _ ->
      if (logger . isTraceEnabled ) {
        logger . trace ( decryptString(549183300 - 24117, 549183300 - 10891, 76243710277081L.toInt()) )
      }
      repaint()
    }

    trackInputLocation()
  }

  /**
   * For root pane containers this is the inner content pane, which excludes any root pane
   * decorations; for other windows it is the window itself.
   */
  protected val contentPane: Container 
    get() = (window as? RootPaneContainer)?.contentPane ?: window

  val isBound
    get() = graphicsAdapter != null

  /**
   * Null whenever the adapter is unbound; receiveEvent drops events in that case.
   */
  val session: ClientAppSession?
    get() = graphicsAdapter?.connection?.session

  /**
   * Applies a visibility change from the model under the reentrancy flag; the window is repainted
   * only when bound, since painting needs the graphics adapter.
   */
  private fun receiveVisibilityChange(visible: Boolean) {
    if (reenterLock) return
    reenterLock = true
    try {
      window.isVisible = visible
      if (visible && isBound) {
        window.repaint()
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Runs the dispatch and reports whether the key event was caught; this base version always
   * reports false, so receiveEvent never forwards key events to unprocessedKeyEvents unless a
   * subclass returns true.
   */
  protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
    action()
    return false
  }

  /**
   * Most recent AWT press created from a model event; passed to the converter for later drag
   * events.
   */
  private var lastMousePressedEvent : MouseEvent? = null
  /**
   * Converts a model event into an AWT event and dispatches it under the session's client id; with
   * no session, the event is logged as an error and dropped.
   */
  private fun receiveEvent(event: LxEvent) {
    val key = 75339546290510L.toInt()
    val session = this.session ?: return logger.error(
      decryptString(-1524999450 + 49851, 1524868380 + 57789, key) + event + decryptString(-1524999450 + 49850, 1524868380 + 61958, key) + this
    )

    val caught = runWithKeyEventCatching({
      // Drag events are converted with the last pressed mouse event.
      val canCorrectMetaFromRememberedPress = (event is LxMouseEvent && event.type == LxMouseEventType.Dragged)
      val awtEvent :AWTEvent? = ClientId.withClientId(session.clientId) {
        UnattendedHostEventHelper.convertAndDispatchLxEvent(session, event, window, if (canCorrectMetaFromRememberedPress) lastMousePressedEvent else null)
      }
      // Only press events are stored, so a drag is paired with the press that started it; other
      // event types leave the stored press unchanged.
      if (awtEvent?.id == MouseEvent.MOUSE_PRESSED) lastMousePressedEvent = awtEvent as MouseEvent
      return@runWithKeyEventCatching
    })
    if (!caught) return

    // Key events that a subclass reports as caught are handed back to the model through
    // unprocessedKeyEvents.
    if (event is LxKeyEvent) {
      model.unprocessedKeyEvents.fire(event)
    }
  }

  /**
   * Moves the window to a location sent by the model; a showing window already at that point is
   * left alone, so no move event or repaint is produced.
   */
  private fun receivePosition(location: Point) {
    if (window.isShowing && window.location == location) {
      return
    }
    if (reenterLock) return
    reenterLock = true
    try {
      window.location = location
      // Setting the location alone may not produce a move event for a showing window, so one is
      // dispatched through the IDE event queue before repainting.
      if (window.isShowing) {
        val event = ComponentEvent(window, ComponentEvent.COMPONENT_MOVED)
        IdeEventQueue.getInstance()
          .dispatchEvent(event)
        window.repaint()
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Applies a size from the model. A zero or negative side, for example 0x300, is ignored. If the
   * content pane already has that size, for example 800x600 against 800x600, nothing happens.
   */
  protected open fun receiveSize(width: Int, height: Int) {
    val dim = Dimension(width, height)

    if (width <= 0 || height <= 0) {
      return
    }

    if (contentPane.size == dim) {
      return
    }
    if (reenterLock) return
    reenterLock = true
    try {
      // Preferred sizes are set on both the content pane and the window, so a later validation or
      // pack keeps the model size instead of computing another one.
      contentPane.preferredSize = dim
      window.preferredSize = dim
      window.size = dim

      window.validate()
      window.repaint()
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Writes the window's current location into the model while the window is showing; the finally
   * block clears the flag even on the early return.
   */
  fun sendPositionToClientIfNeeded() {
    if (reenterLock) return
    reenterLock = true
    try {
      if (!window.isShowing) return
      val locationOnScreen = window.location

      val point = locationOnScreen.toLx()
      val key = 5019890081306L.toInt()
      if (logger . isTraceEnabled ) logger . trace ( decryptString(926664900 + 25138, 926664900 + 37360, key) + model . position . valueOrNull + decryptString(926664900 + 25133, -926664900 - 29099, key) + point + decryptString(926664900 + 25132, -926664900 - 14212, key) + model . location )
      if (paranoidLogger . isTraceEnabled ) paranoidLogger . trace ( Throwable())

      model.position.set(point)
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Publishes the window size as the model's preferred size when it differs from the model's
   * current size. For example, with a model size of 800x600, no initial size and a content pane of
   * 820x600, the window is revalidated if showing and the preferred size becomes 820x600.
   */
  open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
    if (reenterLock) return
    reenterLock = true
    try {
      val lxSize = model.size.valueOrNull
      val dim = initialSize ?: contentPane.size

      val equal = lxSize != null && lxSize.width == dim.width && lxSize.height == dim.height

      if (!equal) {
        if (window.isShowing) {
          window.revalidate()
        }
        val key = 31239242515356L.toInt()
        if (logger . isTraceEnabled ) logger . trace ( decryptString(-1945340940 - 31871, 1945340940 + 47908, key) + ( model . preferredSize . valueOrNull ) + decryptString(-1945340940 - 31872, -1945340940 - 31739, key) + dim.toLx() + decryptString(-1945340940 - 31881, 1945340940 + 53584, key) + ( model . location ) )
        if (paranoidLogger . isTraceEnabled ) paranoidLogger . trace ( Throwable())
        model.preferredSize.set(dim.toLx())
      }
    }
    finally {
      reenterLock = false
    }
  }

  /**
   * Attaches the adapter to a host connection; a second call while bound only logs a warning.
   */
  fun bindTo(connection: LuxHostConnection) {
    val key = 43625114855177L.toInt()
    if (logger . isTraceEnabled ) logger . trace ( decryptString(-1132051590 + 20610, 1132051590 - 42968, key) + this + decryptString(-1132051590 + 20611, 1132051590 - 38889, key) + connection )
    if (paranoidLogger . isTraceEnabled ) paranoidLogger . trace ( Throwable())
    if (isBound) return logger.warn(decryptString(-1132051590 + 20608, -1132051590 + 43868, key))

    // The current position and size are sent before the graphics adapter exists, so the model has
    // the window geometry from the start.
    if (window.isShowing) {
      sendPositionToClientIfNeeded()
      sendSizeToClientIfNeeded(window.size)
    }

    // The binding ends when either this adapter's lifetime or the connection's lifetime ends.
    val bindingLifetime = LifetimeDefinition(lifetime.intersect(connection.lifetime))
    // The opening part runs only if the binding lifetime is still alive; the closing part disposes
    // the graphics adapter and clears both fields, which makes isBound false again.
    bindingLifetime.bracketIfAlive({
      graphicsAdapter = connection.bindAdapter(bindingLifetime, this, model as LxAbstractComponent)
      LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(bindingLifetime, this)
    }, {
      graphicsAdapter?.dispose()
      graphicsAdapter = null
      this.bindingLifetime = null
    })
    this.bindingLifetime = bindingLifetime
    // The graphics configuration is chosen only after binding, because setGraphicsConfiguration
    // does nothing while unbound.
    guessInitialGraphicsConfiguration()
    repaint()
  }

  /**
   * Terminating the binding lifetime runs the closing part registered in bindTo; calling this
   * while unbound only logs a warning.
   */
  fun unbind() {
    val key = 115754248567066L.toInt()
    if (logger . isTraceEnabled ) logger . trace ( decryptString(-584965410 - 5366, 584965410 - 8872, key) + this )
    if (!isBound) return logger.warn(decryptString(-584965410 - 5363, 584965410 - 17150, key))

    bindingLifetime?.terminate()
  }

  /**
   * Returns the back buffer, or a 1x1 mock image when the adapter is not bound.
   */
  val imageProxy: Image
    get() = graphicsAdapter?.backBuffer ?: createMockBuffer()

  /**
   * Always taken from the window, whether or not the adapter is bound.
   */
  val graphicsConfiguration
    get() = window.graphicsConfiguration

  val colorModel: ColorModel
    get() = window.graphicsConfiguration.colorModel

  /**
   * While unbound, callers get graphics for a throwaway 1x1 image, so drawing succeeds but nothing
   * is sent to the client.
   */
  val graphics: Graphics2D
    get() = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()

  /**
   * Null while unbound; the three setters below have no effect while unbound.
   */
  fun getFontMetrics(font: Font): FontMetrics? {
    return graphicsAdapter?.getFontMetrics(font)
  }

  fun setForeground(color: Color) {
    graphicsAdapter?.color = color
  }

  fun setBackground(color: Color) {
    graphicsAdapter?.background = color
  }

  fun setFont(font: Font) {
    graphicsAdapter?.font = font
  }

  /**
   * Terminating the lifetime also ends the binding, because the binding lifetime is an
   * intersection with it.
   */
  fun dispose() {
    if (logger . isTraceEnabled ) logger . trace ( decryptString(1193654490 + 34424, 1193654490 + 23704, 51650083015599L.toInt()) + this )
    lifetime.terminate()
    restoreFocus()
  }

  /**
   * Requests default focus only when this window is the focus owner or is an ancestor of it; with
   * no focus owner at all, nothing is done.
   */
  private fun restoreFocus() {
    val focusManager = IdeFocusManager.getGlobalInstance()

    // Only move focus away if it was inside this window.
    if (!window.isFocusOwner) {
      val focusOwner = focusManager.focusOwner ?: return

      focusOwner.pathToRoot().find { it == window } ?: return
    }

    focusManager.requestDefaultFocus(false)
  }

  /**
   * Looks up the configuration matching the window bounds; locationOnScreen here returns the
   * window's location.
   */
  private fun guessInitialGraphicsConfiguration() {
    val bounds = window.bounds
    bounds.location = locationOnScreen
    setGraphicsConfiguration(IdeGraphicsEnvironment.getInstance().findGraphicsConfigurationFor(bounds))
  }

  /**
   * Applies a Lux graphics configuration to the window's internal field and to the graphics
   * adapter. It does nothing while unbound, for null, for other configuration types, or when the
   * window already uses that configuration. Every path returns false.
   */
  fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
    val graphicsAdapter = graphicsAdapter ?: return false

    if (gc == null) return false
    if (gc !is LuxGraphicsConfiguration) return false
    if (gc == window.graphicsConfiguration) return false

    val key = 35855676274070L.toInt()
    if (logger.isTraceEnabled) logger.trace(decryptString(-1289335590 + 46227, -1289335590 + 46641, key) + (( this.toString() ) + decryptString(-1289335590 + 46226, 1289335590 - 57539, key) + gc))
    if (paranoidLogger . isTraceEnabled ) paranoidLogger . trace ( Throwable())

    AWTAccessor.getComponentAccessor()
      .setGraphicsConfiguration(window, gc)
    graphicsAdapter.graphicsConfiguration = gc
    if (window.isVisible) window.repaint()
    repaint()
    return false
  }

  /**
   * Shows or hides the window and mirrors the state into the model; showing an unbound adapter
   * first asks the host service to bind it.
   */
  fun setVisible(visible: Boolean) {
    if (visible && !isBound) {
      LuxHostService.getInstance()
        .bindIfPossible(this)
    }

    // Returns early only when both the window and the model already match. For example, with the
    // window visible and the model false, a call with true still proceeds and sets the model to
    // true.
    if (visible == window.isVisible) {
      val modelVisible = model.visible.valueOrDefault(false)
      if (visible == modelVisible) return
    }

    val key = 137544092871678L.toInt()
    if (logger . isTraceEnabled ) logger . trace ( decryptString(-2060158260 - 23493, -2060158260 - 14375, key) + model.visible.valueOrNull + decryptString(-2060158260 - 23478, -2060158260 - 23345, key) + visible + decryptString(-2060158260 - 23491, 2060158260 + 12298, key) + ( model . location ) )
    if (paranoidLogger . isTraceEnabled ) paranoidLogger . trace ( Throwable())

    window.isVisible = visible

    // The model is written only when no other synchronization is in progress; the flag keeps the
    // visibility handler from applying the same value back to the window.
    if (!reenterLock) {
      reenterLock = true
      try {
        model.visible.set(visible)
      }
      finally {
        reenterLock = false
      }
    }

    if (visible) {
      repaint()
    }
  }

  /**
   * Returns true without delivering a focus event when the requested child already owns keyboard
   * focus; otherwise the IDE focus peer delivers focus and decides the result.
   */
  fun requestFocus(lightweightChild : Component, temporary : Boolean, focusedWindowChangeAllowed: Boolean, time : Long, cause: FocusEvent.Cause) : Boolean {
    val currentFocused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

    if (currentFocused == lightweightChild) {
      return true
    }

    return IdeKeyboardFocusManagerPeer.deliverFocus(currentFocused, lightweightChild, window, temporary, focusedWindowChangeAllowed, time, cause)
  }

  fun flush() {
    graphicsAdapter?.flush()
  }

  /**
   * Paints the whole window into fresh graphics from the adapter and flushes them; it is skipped
   * during layout and while unbound.
   */
  fun repaint() {
    if (isInLayout) return
    if (!isBound) return
    val graphics = graphicsAdapter?.createGraphics()
    paint(graphics)
    graphicsAdapter?.flush()
  }

  /**
   * Sends the cursor of the component under the mouse to the model, or the default cursor when
   * there is none.
   */
  fun updateCursor() {
    val componentUnderCursor = IdeMouseInfoPeer.getComponentUnderCursor()
    val cursor = componentUnderCursor?.cursor ?: Cursor.getDefaultCursor()
    model.cursor.set(cursor.toLx())
  }

  fun paint(g : Graphics?) {
    window.paint(g)
  }

  fun print(g: Graphics?) {
    window.print(g)
  }

  /**
   * This is the window's location, not the result of Component.getLocationOnScreen.
   */
  val locationOnScreen
    get() = window.location

  /**
   * Reports the current window size.
   */
  val minimumSize : Dimension
    get() = window.size

  fun notifyLayoutStarts() {
    isInLayout = true
  }

  /**
   * The flag is cleared before the queued actions run, so an action that calls
   * runOrQueueAfterLayout or repaint runs at once instead of being queued again.
   */
  fun notifyLayoutFinish() {
    isInLayout = false
    afterLayoutActions.forEach { it() }
    afterLayoutActions.clear()

    if (!window.isVisible) return
    window.repaint()
  }

  /**
   * Runs the action at once outside layout, otherwise defers it until notifyLayoutFinish.
   */
  fun runOrQueueAfterLayout(runnable : () -> Unit) {
    if (!isInLayout) { runnable() ; return }
    afterLayoutActions.add(runnable)
  }

  /**
   * Takes the next id from the shared counter and adds the local component to the model under the
   * given lifetime.
   */
  fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
    val componentId = LxLocalComponentId(localComponentCounter++)
    model.localComponents.addUnique(lifetime, componentId, localComponentModel)
    val key = 123233601401926L.toInt()
    if (logger.isTraceEnabled) logger.trace(decryptString(1895272200 - 52867, 1895272200 - 38945, key) + localComponentModel.javaClass.name + decryptString(1895272200 - 52868, -1895272200 + 49167, key) + componentId + decryptString(1895272200 - 52812, -1895272200 + 41659, key) + this)
    return componentId
  }

  private fun trackInputLocation() {
    val listener = object : Consumer<Component?> {
      override fun accept(component: Component?) {
      }
    }

    trackFocusedComponentInWindow(window, lifetime, listener)
  }

  /**
   * Listens to every property change of the keyboard focus manager for the given lifetime and
   * reports the focus owner only when it is inside the window. When the lifetime ends, the
   * listener is removed and null is reported once, so the consumer sees focus leave the window.
   */
  private fun trackFocusedComponentInWindow(window : Window, lifetime: Lifetime, listener: Consumer<Component?>) {
    val focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()

    // Reports the focus owner while it is inside the window, null otherwise.
    val focusOwnerListener = object : PropertyChangeListener {
      override fun propertyChange(evt: PropertyChangeEvent) {
        val focusOwner = focusManager.focusOwner
        listener.accept(if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, window)) focusOwner else null)
      }
    }

    lifetime.bracketIfAlive({
      focusManager.addPropertyChangeListener(focusOwnerListener)
    }, {
      focusManager.removePropertyChangeListener(focusOwnerListener)

      listener.accept(null)
    })
  }

  /**
   * Reports 0 while unbound.
   */
  fun drawOperationsCollected() : Int {
    return graphicsAdapter?.drawOperationsCollected() ?: 0
  }

  /**
   * Returns null while unbound, since no graphics adapter is called.
   */
  fun clearDrawOperations() : Unit? {
    return graphicsAdapter?.clear()
  }

  /**
   * A 1x1 RGB image using the window's graphics configuration, used while no back buffer exists.
   */
  private fun createMockBuffer(): BufferedImage {
    return ImageUtil.createImage(graphicsConfiguration, 1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB)
  }

  /**
   * Combines the class name, the bound or unbound label, luxId and the window class name, with
   * decoded strings as labels and separators.
   */
  override fun toString(): String {
    val key = 87552179793L.toInt()
    val isBound = if (this.isBound) decryptString(-1652792700 - 38899, 1652792700 + 57797, key) else decryptString(-1652792700 - 38886, 1652792700 + 45449, key)
    return javaClass.simpleName + "" + isBound + decryptString(-1652792700 - 38885, 1652792700 + 37788, key) + luxId + decryptString(-1652792700 - 38888, 1652792700 + 42936, key) + window.javaClass.simpleName + ""
  }

}
