package com.intellij.cwm.plugin.permissions

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.StringEventField

/** The permissions granted to one client: each permission's name and its level. */
class CwmClientPermissionModel(val permissions: Map<String, String>)

/** The permissions as usage-statistics fields, one per permission. */
fun CwmClientPermissionModel.toStatisticsData(): List<EventPair<*>> =
  permissions.map { (name, level) -> StringEventField(name).with(level) }
