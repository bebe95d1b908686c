// Stand-in for the rd UI model's text controls: the index of the shortcut letter.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeAbstractText : BeControl() {
  val shortcutIndex: IProperty<Int> = Property(-1)
}
