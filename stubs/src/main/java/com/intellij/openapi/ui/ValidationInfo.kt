// Stand-in for the IDE platform's validation result: the message shown for an input that is not valid.
package com.intellij.openapi.ui

data class ValidationInfo(val message: String)
