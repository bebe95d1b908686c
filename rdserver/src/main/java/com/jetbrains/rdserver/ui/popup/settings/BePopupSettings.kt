/*
 * Holds the mutable options that a backend popup is built from for one client session: texts,
 * content and toolbar components, focus, sizing and placement flags, and the conditions that
 * cancel it. Nothing here checks or applies the values. By default the cancel key, a click outside
 * and window deactivation all cancel the popup, but opening another window does not.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

/** The settings of a popup that the backend shows on a client: what the client's popup is built from. */
class BePopupSettings(val session: ClientAppSession) {
  var title: String? = null
  var adText: String? = null
  /**
   * BeListPopupContentProvider.modifySettings sets this to its list, table or tree.
   */
  var content: JComponent? = null
  var footer: JComponent? = null
  var leftToolbarComponent: Component? = null
  var rightToolbarComponent: ActiveComponent? = null
  var pinCallback: Processor<in JBPopup>? = null
  var requestFocus: Boolean = false
  var resizable: Boolean = false
  var movable: Boolean = false
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation: Boolean = false
  var isModal: Boolean = false
  var minimumSize: Dimension? = null
  var cancelKeyEnabled: Boolean = true
  var cancelCallback: Computable<Boolean>? = null
  var cancelOnClickOutside: Boolean = true
  var cancelOnWindowDeactivation: Boolean = true
  var cancelOnOtherWindowOpen: Boolean = false
  /**
   * The list accepts null entries.
   */
  val popupListeners: MutableList<JBPopupListener?> = mutableListOf()
}
