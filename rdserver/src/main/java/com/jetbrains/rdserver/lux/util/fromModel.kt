package com.jetbrains.rdserver.lux.util

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

/** The local screen configuration whose bounds are those of the model's, if there is one. */
fun fromModel(model: LxGraphicsConfiguration): GraphicsConfiguration? {
  if (GraphicsEnvironment.isHeadless()) return null
  val bounds = Rectangle(model.bounds.x, model.bounds.y, model.bounds.width, model.bounds.height)
  return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration }.find { it.bounds == bounds }
}
