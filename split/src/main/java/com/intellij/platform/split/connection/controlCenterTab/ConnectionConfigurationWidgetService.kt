/*
 * An open holder of two mutable flags, both false until they are set.
 */
package com.intellij.platform.split.connection.controlCenterTab

open class ConnectionConfigurationWidgetService {
  var isAvailable: Boolean = false
  var isEnabled: Boolean = false
}
