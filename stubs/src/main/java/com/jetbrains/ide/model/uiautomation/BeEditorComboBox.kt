// Stand-in for the rd UI model's editable combo box: its editor control, item controls, selected index and validation.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

open class BeEditorComboBox(val editor: BeControl) : BeControl(), BeControlWithValidationOnProperty {
  val values: MutableList<BeControl> = mutableListOf()
  val selectedIndex: Property<Int> = Property(-1)
  val validationStyle: IProperty<ValidationStyle> = Property(ValidationStyle.Border)
  override val validationResult: IProperty<ValidationResult> = Property(ValidationResult(ValidationStates.validationPassed))
}
