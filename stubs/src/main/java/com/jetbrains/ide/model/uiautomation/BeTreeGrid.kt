// Stand-in for the rd UI model's tree grid: a hidden root holding the lines, and the scroll configuration.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

enum class BeScrollSettings { NONE, AUTOSCROLL_TO_SELECTION }

class BeTreeGridConfiguration {
  val autoScroll: IProperty<BeScrollSettings> = Property(BeScrollSettings.NONE)
}

open class BeTreeGridLine : BeControl() {
  val children: MutableList<BeTreeGridLine> = mutableListOf()
  val isSelected: IProperty<Boolean> = Property(false)
}

open class BeTreeGrid : BeControl() {
  val fakeRoot: BeTreeGridLine = BeTreeGridLine()
  val configuration: BeTreeGridConfiguration = BeTreeGridConfiguration()
}
