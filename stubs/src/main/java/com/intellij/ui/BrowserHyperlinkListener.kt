// Stand-in for the IDE platform's hyperlink listener: opens an activated link in the desktop browser.
package com.intellij.ui

import java.awt.Desktop
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

open class BrowserHyperlinkListener : HyperlinkListener {
  override fun hyperlinkUpdate(e: HyperlinkEvent) {
    if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return
    val uri = e.url?.toURI() ?: return
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(uri)
  }
}
