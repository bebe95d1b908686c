// Stand-in for the IDE platform's screen helpers: moves and shrinks a rectangle to fit the screen it is on (the whole virtual screen here).
package com.intellij.ui

import java.awt.GraphicsEnvironment
import java.awt.Rectangle

object ScreenUtil {
  @JvmStatic fun fitToScreen(rectangle: Rectangle) {
    if (GraphicsEnvironment.isHeadless()) return
    val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
      .map { it.defaultConfiguration.bounds }.reduceOrNull { a, b -> a.union(b) } ?: return
    rectangle.width = minOf(rectangle.width, screen.width)
    rectangle.height = minOf(rectangle.height, screen.height)
    rectangle.x = rectangle.x.coerceIn(screen.x, screen.x + screen.width - rectangle.width)
    rectangle.y = rectangle.y.coerceIn(screen.y, screen.y + screen.height - rectangle.height)
  }
}
