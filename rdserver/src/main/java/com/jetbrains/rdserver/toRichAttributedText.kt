package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.RichText

/** A plain text as the rich text of the backend UI model. */
fun String.toRichAttributedText(): RichText = RichText(this)
