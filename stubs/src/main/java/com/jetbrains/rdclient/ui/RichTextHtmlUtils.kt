// Stand-in for the frontend's rich-text HTML utilities: the documentation HTML as the frontend shows it (no attributed part gets a style of its own here).
package com.jetbrains.rdclient.ui

object RichTextHtmlUtils {
  @JvmStatic fun highlightAttributedParts(html: String): String = html
}
