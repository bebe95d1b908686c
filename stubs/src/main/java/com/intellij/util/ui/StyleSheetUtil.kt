// Stand-in for the IDE platform's style sheet helpers: the default HTML style sheet, and one parsed from CSS text.
package com.intellij.util.ui

import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

object StyleSheetUtil {
  @JvmStatic fun getDefaultStyleSheet(): StyleSheet = StyleSheet().also { it.addStyleSheet(HTMLEditorKit().styleSheet) }

  @JvmStatic fun loadStyleSheet(css: String): StyleSheet = StyleSheet().also { it.addRule(css) }
}
