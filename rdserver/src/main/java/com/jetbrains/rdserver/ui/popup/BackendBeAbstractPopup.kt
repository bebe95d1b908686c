package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings

/** A popup that the backend shows on its client from its settings and content. */
class BackendBeAbstractPopup(val settings: BePopupSettings, var popupContentProvider: BeListPopupContentProvider<*>) : JBPopup {
  @Volatile private var shown = false

  fun show() { shown = true }

  override fun isVisible(): Boolean = shown
}
