/*
 * Holds an ARGB back buffer sized from the window, along with the color, background and font that
 * each new Graphics2D starts with when they are set. createGraphics counts each graphics it hands
 * out. flush and clear reset that count, and drawOperationsCollected reports it.
 */
package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rdserver.lux.services.LuxHostConnection
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.image.BufferedImage

/** Draws an adapter's window into a back buffer whose operations go to the client through [connection]. */
class LuxGraphicsAdapter(val connection: LuxHostConnection, width: Int, height: Int) {
  /**
   * Sizes below 1 are raised to 1, because BufferedImage rejects zero or negative dimensions; a
   * 0x300 window gets a 1x300 buffer.
   */
  val backBuffer: BufferedImage = BufferedImage(width.coerceAtLeast(1), height.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)
  var color: Color? = null
  var background: Color? = null
  var font: Font? = null
  var graphicsConfiguration: GraphicsConfiguration? = null
  private var operations = 0

  fun createGraphics(): Graphics2D {
    operations++
    return backBuffer.createGraphics().also { g -> color?.let { g.color = it }; background?.let { g.background = it }; font?.let { g.font = it } }
  }

  fun getFontMetrics(font: Font): FontMetrics = backBuffer.createGraphics().getFontMetrics(font)

  fun drawOperationsCollected(): Int = operations

  fun flush() { operations = 0 }

  fun clear() { operations = 0 }

  fun dispose() { backBuffer.flush() }
}
