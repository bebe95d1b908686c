// Stand-in for the IDE platform's drag and drop: sources and targets registered on components, the drag action, the bean a drag starts with and the event it carries.
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.dnd.DragSourceDropEvent
import java.util.WeakHashMap
import javax.swing.JComponent

enum class DnDAction { MOVE, COPY, LINK }

class DnDDragStartBean(val attachedObject: Any)

interface DnDEvent {
  val attachedObject: Any?
}

interface DnDSource {
  fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean?
  fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {}
}

interface DnDTarget {
  fun update(event: DnDEvent): Boolean
  fun drop(event: DnDEvent)
}

class DnDManager private constructor() {
  private val sources = WeakHashMap<JComponent, DnDSource>()
  private val targets = WeakHashMap<JComponent, DnDTarget>()

  fun registerSource(source: DnDSource, component: JComponent) { synchronized(sources) { sources[component] = source } }
  fun registerTarget(target: DnDTarget, component: JComponent) { synchronized(targets) { targets[component] = target } }

  companion object {
    private val instance = DnDManager()
    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
