// Stand-in for the rd UI model's combo box: the item controls and the selected index.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

open class BeComboBox : BeControl(), BeControlWithValidationOnProperty {
  val items: MutableList<BeControl> = mutableListOf()
  val selectedIndex: IProperty<Int> = Property(-1)
  override val validationResult: IProperty<ValidationResult> = Property(ValidationResult(ValidationStates.validationPassed))
}
