package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.stats.wire.WireStats

/** The frontend's Lux service of the application: the wire statistics, while they are gathered. */
class LuxClientService {
  @Volatile var wireStats: WireStats? = null

  companion object {
    val instance: LuxClientService get() = service()
  }
}
