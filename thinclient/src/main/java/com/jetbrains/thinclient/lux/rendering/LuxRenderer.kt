package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Graphics2D
import java.awt.image.BufferedImage

/** Hears when a renderer has drawn its panel. */
interface LuxRendererListener {
  fun rendered(panel: LuxFrontendPanel)
}

/** Draws a Lux panel's graphics into a bitmap of the panel's size, and the bitmap onto the panel. */
class LuxRenderer(private val lifetime: Lifetime, private val panel: LuxFrontendPanel, private val graphics: LxGraphics) {
  val listeners: MutableList<LuxRendererListener> = java.util.concurrent.CopyOnWriteArrayList()
  @Volatile private var bitmap: BufferedImage? = null

  fun updateRenderer() {
    if (!lifetime.isAlive) return
    val width = panel.width.coerceAtLeast(1)
    val height = panel.height.coerceAtLeast(1)
    if (bitmap?.let { it.width != width || it.height != height } != false) {
      bitmap = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    }
    panel.repaint()
  }

  fun draw(g: Graphics2D) {
    bitmap?.let { g.drawImage(it, 0, 0, null) }
    listeners.forEach { it.rendered(panel) }
  }

  fun getBitmapSizeInBytes(): Long = bitmap?.let { it.width.toLong() * it.height * 4 } ?: 0L
}
