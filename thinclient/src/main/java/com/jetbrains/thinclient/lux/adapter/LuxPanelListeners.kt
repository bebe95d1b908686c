package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

/** Revalidates the panel on each resize and move. */
internal class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) { panel.revalidate() }
  override fun componentMoved(e: ComponentEvent) { panel.revalidate() }
}

/** Repaints the panel when it moves to another parent, while [lifetime] lasts. */
internal class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {
    if (lifetime.isAlive && e.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong() != 0L) panel.repaint()
  }
}
