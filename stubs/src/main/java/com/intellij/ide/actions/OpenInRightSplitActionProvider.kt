// Stand-in for the IDE platform's "open in right split" provider: what a view offers to open in a split on the right, and its data key.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

abstract class OpenInRightSplitActionProvider {
  abstract fun canOpenInRightSplit(e: AnActionEvent): Boolean
  abstract fun openInRightSplit(e: AnActionEvent): Boolean

  companion object {
    @JvmField val DATA_KEY: DataKey<OpenInRightSplitActionProvider> = DataKey.create("OpenInRightSplitActionProvider")
  }
}
