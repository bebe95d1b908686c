// Stand-in for the rd UI model's link: a text with a target address or a click action.
package com.jetbrains.ide.model.uiautomation

open class BeLink(val text: String, val uri: String?, val action: (() -> Unit)?) : BeControl()
