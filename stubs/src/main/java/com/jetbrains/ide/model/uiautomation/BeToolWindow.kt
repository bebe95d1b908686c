// Stand-in for the rd UI model of a tool window: its title, position, flags and shown state.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty

enum class BeToolWindowState { Hidden, Shown, Active }

enum class BeToolWindowPosition { Left, Right, Bottom }

class BeToolWindow(val title: BeTextBox, val position: BeToolWindowPosition, val canCloseContents: Boolean, val sideTool: Boolean) : BeControl() {
  val state: OptProperty<BeToolWindowState> = OptProperty()
}
