// Stand-in for the rd UI model's grid: a control holding child controls.
package com.jetbrains.ide.model.uiautomation

open class BeGrid : BeControl() {
  val items: MutableList<BeControl> = mutableListOf()
}
