// Stand-in for the rd UI model's control: enabled flag, tooltip, margin, visibility, size limits and sizing kept as properties.
package com.jetbrains.ide.model.uiautomation

import com.intellij.openapi.actionSystem.ShortcutSet
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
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
  val focusable: IProperty<Boolean> = Property(true)
  val controlId: IProperty<String> = Property("")
  val dataId: IOptProperty<Any> = OptProperty()
  var border: BeBorder? = null
  val shortcutActions: MutableList<Pair<ShortcutSet, () -> Unit>> = mutableListOf()
  val doubleClickActions: MutableList<() -> Unit> = mutableListOf()

  /** Sets a visibility flag from a control visibility: visible only when it is [ControlVisibility.Visible]. */
  fun IProperty<Boolean>.set(visibility: ControlVisibility) = set(visibility == ControlVisibility.Visible)
}
