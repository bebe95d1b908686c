/*
 * A duration config property whose value is kept as text, paired with a separately changeable
 * DurationUnit property.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.reactive.IProperty
import kotlin.time.Duration
import kotlin.time.DurationUnit

class ConnectionConfigDurationProperty(name: String, value: IProperty<String>, val unit: IProperty<DurationUnit>) :
  ConnectionConfigProperty<Duration>(name, value)
