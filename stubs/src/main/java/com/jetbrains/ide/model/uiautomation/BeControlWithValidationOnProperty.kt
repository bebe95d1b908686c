// Stand-in for the rd UI model's control validated on a property: its enabled flag and validation result.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

interface BeControlWithValidationOnProperty {
  val enabled: IProperty<Boolean>
  val validationResult: IProperty<ValidationResult>
}
