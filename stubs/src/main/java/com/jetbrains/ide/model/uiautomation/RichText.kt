// Stand-in for the rd UI model's rich text: a text and its foreground colour.
package com.jetbrains.ide.model.uiautomation

import java.awt.Color

data class RichText(val text: String, val foreground: Color? = null)
