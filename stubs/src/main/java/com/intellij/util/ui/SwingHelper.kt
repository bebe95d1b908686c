// Stand-in for the IDE platform's Swing helpers: a builder of read-only HTML viewers.
package com.intellij.util.ui

import javax.swing.JEditorPane

class SwingHelper {
  class HtmlViewerBuilder {
    fun create(): JEditorPane = JEditorPane("text/html", "").apply { isEditable = false; isOpaque = false }
  }
}
