// Stand-in for the rd UI model's text box: an editable text and the result of its validation.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

open class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult: IProperty<BeValidationResult> = Property(BeValidationResult(ValidationStates.validationPassed, null))
  val validationStyle: IProperty<ValidationStyle> = Property(ValidationStyle.Border)
}
