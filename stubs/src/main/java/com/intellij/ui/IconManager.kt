// Stand-in for the IDE's icon manager: remembers whether icons were activated.
package com.intellij.ui

object IconManager {
  @Volatile var isActivated: Boolean = false
    private set
  @JvmStatic fun activate(loader: Any?) { isActivated = true }
}
