// Stand-in for the rd UI model's validation result: a state and a message.
package com.jetbrains.ide.model.uiautomation

data class BeValidationResult(val state: ValidationStates, val message: String?)
