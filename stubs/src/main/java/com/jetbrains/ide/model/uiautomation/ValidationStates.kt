// Stand-in for the rd UI model's validation states.
package com.jetbrains.ide.model.uiautomation

enum class ValidationStates { validationPassed, validationError, validationWarning }
