// Stand-in for the IDE platform's in-place refactoring: keeps whether its balloon shows in headless mode.
package com.intellij.refactoring.rename.inplace

object InplaceRefactoring {
  @Volatile private var showBalloonInHeadlessMode = false

  @JvmStatic fun setShowBalloonInHeadlessMode(show: Boolean) { showBalloonInHeadlessMode = show }
}
