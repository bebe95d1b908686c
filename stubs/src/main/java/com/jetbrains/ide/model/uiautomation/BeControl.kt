// Stand-in for the rd UI model's control: enabled flag, tooltip, margin, visibility, size limits and sizing kept as properties.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

open class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
  var margin: BeMargin? = null
  val visible: IProperty<Boolean> = Property(true)
  var minWidth: Int? = null
  var minHeight: Int? = null
  var maxWidth: Int? = null
  var maxHeight: Int? = null
  var horizontalSizing: BeSizingType? = null
  var verticalSizing: BeSizingType? = null
}
