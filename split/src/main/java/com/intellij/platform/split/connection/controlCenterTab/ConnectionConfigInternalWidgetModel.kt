/*
 * Abstract model of a connection configuration widget. It exposes persisted panel state, a
 * nullable enabled flag, read-only text views of pings and connection state, two ping delay
 * properties and a list of config properties. Hooks start the proxy-state subscription and the
 * wire-stats updater for a lifetime, and another resets the configuration. The companion lists
 * every DurationUnit, from NANOSECONDS to DAYS, in declaration order.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlin.time.DurationUnit

abstract class ConnectionConfigInternalWidgetModel {
  abstract val componentState: ConnectionConfigInternalWidgetState
  abstract val enabledProperty: IProperty<Boolean?>
  abstract val pingsDirectProperty: IPropertyView<String>
  abstract val pingUiProperty: IPropertyView<String>
  abstract val delayPingDirectProperty: ConnectionConfigDurationProperty
  abstract val delayPingUiProperty: ConnectionConfigDurationProperty
  abstract val transportSpeedStateProperty: IPropertyView<String>
  abstract val wireConnectionStateProperty: IPropertyView<String>
  abstract val connectionConfigProperties: List<ConnectionConfigProperty<*>>

  abstract fun subscribeOnProxyState(lifetime: Lifetime)
  abstract fun startWireStatsUpdater(lifetime: Lifetime)
  abstract fun resetConfiguration()

  companion object {
    val durationUnitValues: List<DurationUnit> = DurationUnit.entries
  }
}
