/*
 * A persistable BaseState with three flags, each telling whether a panel is expanded. All three
 * default to true, and BaseState tracks their changes.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.components.BaseState

class ConnectionConfigInternalWidgetState : BaseState() {
  var pingPanelExpanded: Boolean by property(true)
  var connectionStatePanelExpanded: Boolean by property(true)
  var connectionConfigPanelExpanded: Boolean by property(true)
}
