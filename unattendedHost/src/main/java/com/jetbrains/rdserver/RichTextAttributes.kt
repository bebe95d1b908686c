package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RichText

/** This text as rich text in the colour of [attributes]. */
fun String.toRichText(attributes: SimpleTextAttributes): RichText = RichText(this, attributes.fgColor)
