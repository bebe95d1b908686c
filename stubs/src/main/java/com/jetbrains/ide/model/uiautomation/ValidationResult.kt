// Stand-in for the rd UI model's validation result of a control: its state.
package com.jetbrains.ide.model.uiautomation

data class ValidationResult(val state: ValidationStates)
