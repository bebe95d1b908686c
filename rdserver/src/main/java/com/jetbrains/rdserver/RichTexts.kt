package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.RichText
import java.awt.Color

/** This text as rich text, in [foreground] when one is given. */
fun String.toRichText(foreground: Color?): RichText = RichText(this, foreground)
