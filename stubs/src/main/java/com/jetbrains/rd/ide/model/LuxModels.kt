// Stand-in for the protocol's Lux models: sizes, points, rectangles, cursors and graphics configurations on the wire; panels (and windows) with their local components, input events and local backend controls.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.ViewableMap

data class LxSize(val width: Int, val height: Int)
data class LxPoint(val x: Int, val y: Int)
data class LxRect(val x: Int, val y: Int, val width: Int, val height: Int)
data class LxCursor(val type: Int)
data class LxGraphicsConfiguration(val bounds: LxRect, val scale: Double)
data class LxLocalComponentId(val id: Int)

enum class LuxLayoutSource { Frontend, Backend }

/** What a panel draws: the drawing commands sent for it, in order. */
class LxGraphics {
  val commands: MutableList<String> = mutableListOf()
}

/** A component of the frontend's own shown inside a Lux panel. */
open class LxLocalComponent(val location: String = "") {
  val bounds: OptProperty<LxRect> = OptProperty()
  val visible: OptProperty<Boolean> = OptProperty()
}

open class LxPanel(
  val rdid: Long = 0L,
  val location: String = "",
  val layoutSource: LuxLayoutSource = LuxLayoutSource.Backend,
  val graphics: LxGraphics = LxGraphics(),
) {
  val minimumSize: OptProperty<LxSize> = OptProperty()
  val maximumSize: OptProperty<LxSize> = OptProperty()
  val preferredSize: OptProperty<LxSize> = OptProperty()
  val size: OptProperty<LxSize> = OptProperty()
  val position: OptProperty<LxPoint> = OptProperty()
  val cursor: OptProperty<LxCursor> = OptProperty()
  val visible: OptProperty<Boolean> = OptProperty()
  val graphicsConfiguration: OptProperty<LxGraphicsConfiguration> = OptProperty()
  val localComponents: ViewableMap<LxLocalComponentId, LxLocalComponent> = ViewableMap()
  val requestRepaint: RdCall<Unit, Unit> = RdCall()
  val events: Signal<LxEvent> = Signal()
  val unprocessedKeyEvents: Signal<LxKeyEvent> = Signal()

  override fun toString(): String = "${this::class.simpleName}($location)"
}

open class LxWindow(rdid: Long = 0L, location: String = "") : LxPanel(rdid, location)

/** A component model of Lux that the backend draws. */
interface LxAbstractComponent

/** An input event sent by the frontend for a panel. */
open class LxEvent
class LxKeyEvent(val keyCode: Int = 0) : LxEvent()
enum class LxMouseEventType { Pressed, Released, Moved, Dragged }
class LxMouseEvent(val type: LxMouseEventType) : LxEvent()

/** A backend control shown as a local component of a panel. */
class LxLocalBeControl(val control: BeControl) : LxLocalComponent()
