// Stand-in for the rd UI model's plain label: its text.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class BeLabel(val multiline: Boolean) : BeAbstractText() {
  val text: IProperty<String> = Property("")
}
