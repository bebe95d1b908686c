/*
 * Two loggers for this package: LOG is named after TransportRegistry, and Logging's logger after
 * SessionOpener.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

internal val LOG: Logger = logger<TransportRegistry>()

/** The logger of the session openers. */
internal object Logging {
  private val logger = logger<SessionOpener>()

  fun logger(): Logger = logger
}
