// Stand-in for the IDE platform's tool window anchor, type and content UI type.
package com.intellij.openapi.wm

class ToolWindowAnchor private constructor(private val id: String) {
  override fun toString(): String = id

  companion object {
    @JvmField val TOP = ToolWindowAnchor("top")
    @JvmField val LEFT = ToolWindowAnchor("left")
    @JvmField val BOTTOM = ToolWindowAnchor("bottom")
    @JvmField val RIGHT = ToolWindowAnchor("right")
  }
}

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }

enum class ToolWindowContentUiType { TABBED, COMBO }
