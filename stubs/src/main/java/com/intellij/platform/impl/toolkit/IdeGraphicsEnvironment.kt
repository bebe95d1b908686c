// Stand-in for the IDE toolkit's graphics environment: finds the screen configuration that holds given bounds.
package com.intellij.platform.impl.toolkit

import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

class IdeGraphicsEnvironment private constructor() {
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? {
    if (GraphicsEnvironment.isHeadless()) return null
    return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
      .map { it.defaultConfiguration }
      .find { it.bounds.intersects(bounds) }
  }

  companion object {
    private val instance = IdeGraphicsEnvironment()
    @JvmStatic fun getInstance(): IdeGraphicsEnvironment = instance
  }
}
