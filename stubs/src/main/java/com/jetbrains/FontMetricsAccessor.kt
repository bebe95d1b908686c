// Stand-in for the runtime's font metrics accessor: AWT font metrics for a render context, and the advance of one code point.
package com.jetbrains

import java.awt.Font
import java.awt.FontMetrics
import java.awt.font.FontRenderContext
import java.awt.image.BufferedImage

/**
 * Gives font metrics for a render context and one code point's advance; the AWT version here
 * remembers each metrics' context weakly for later width lookups.
 */
interface FontMetricsAccessor {
  fun getMetrics(font: Font, context: FontRenderContext): FontMetrics
  fun codePointWidth(metrics: FontMetrics, codePoint: Int): Float
}

internal class AwtFontMetricsAccessor : FontMetricsAccessor {
  private val contexts = java.util.WeakHashMap<FontMetrics, FontRenderContext>()

  override fun getMetrics(font: Font, context: FontRenderContext): FontMetrics {
    val g = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
    g.transform = context.transform
    g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, context.antiAliasingHint)
    g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, context.fractionalMetricsHint)
    return g.getFontMetrics(font).also { synchronized(contexts) { contexts[it] = context }; g.dispose() }
  }

  override fun codePointWidth(metrics: FontMetrics, codePoint: Int): Float {
    val context = synchronized(contexts) { contexts[metrics] } ?: metrics.fontRenderContext
    return metrics.font.getStringBounds(String(Character.toChars(codePoint)), context).width.toFloat()
  }
}
