// Stand-in for the rd UI DSL's result of a validation rule: a message and a state.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

data class ValidationCheckResult(val message: String? = null, val states: ValidationStates) {
  constructor(message: String) : this(message, ValidationStates.validationError)
  constructor(state: ValidationStates) : this(null, state)
}
