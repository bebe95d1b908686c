// Stand-in for the IDE platform's UIUtil: Swing helpers (component traversal, layout, colours with alpha, running on the Swing thread, cursors, fonts, mnemonics).
package com.intellij.util.ui

import com.intellij.util.containers.JBIterable
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Font
import javax.swing.SwingUtilities

object UIUtil {
  class ComponentTraverser(private val root: Component) {
    fun preOrderDfsTraversal(): JBIterable<Component> = JBIterable(sequence {
      val stack = ArrayDeque(listOf(root))
      while (stack.isNotEmpty()) {
        val c = stack.removeLast()
        yield(c)
        if (c is Container) c.components.reversed().forEach { stack.addLast(it) }
      }
    })
  }

  @JvmStatic fun uiTraverser(root: Component): ComponentTraverser = ComponentTraverser(root)

  @JvmStatic fun layoutRecursively(component: Component) {
    if (component is Container) {
      component.doLayout()
      component.components.forEach { layoutRecursively(it) }
    }
  }

  /**
   * Alpha outside 0..255 is clamped here, whereas the platform's version hands it straight to
   * Color, whose constructor throws IllegalArgumentException for such a value.
   */
  @JvmStatic fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  @JvmStatic fun setCursor(component: Component, cursor: Cursor?) { component.cursor = cursor }

  /** Index of the letter after the first '&' in the text with the '&' removed, or -1. */
  @JvmStatic fun getDisplayMnemonicIndex(text: String): Int = text.indexOf('&').takeIf { it >= 0 && it < text.length - 1 } ?: -1

  @JvmStatic fun removeMnemonic(text: String): String = getDisplayMnemonicIndex(text).let { if (it < 0) text else text.removeRange(it, it + 1) }

  /**
   * Returns the font unchanged in this stub, unlike the platform, which gives a font with fallback
   * for glyphs the font lacks.
   */
  @JvmStatic fun getFontWithFallback(font: Font): Font = font

  @JvmStatic fun isUnderDarcula(): Boolean = javax.swing.UIManager.getLookAndFeel()?.name?.contains("Darcula") == true
}
