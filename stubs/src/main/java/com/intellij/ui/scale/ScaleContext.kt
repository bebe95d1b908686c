// Stand-in for the IDE platform's scale context: the scale that images are drawn at (1 here).
package com.intellij.ui.scale

class ScaleContext private constructor(val scale: Double) {
  companion object {
    @JvmStatic fun create(): ScaleContext = ScaleContext(1.0)
  }
}
