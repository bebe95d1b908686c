// Stand-in for the rd UI model's button: a text and the action a click runs.
package com.jetbrains.ide.model.uiautomation

open class BeButton(val text: String, val action: () -> Unit) : BeControl()
