/*
 * Holds one lazily created settings instance whose scope runs coroutines on Dispatchers.IO.
 */
package com.intellij.platform.split.connection.config.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Where the connection's coroutines run. */
class ConnectionSettings private constructor() {
  /**
   * Uses a SupervisorJob so that one child coroutine's failure cancels neither the scope nor its
   * other children.
   */
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

  companion object {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val settings by lazy { ConnectionSettings() }

    fun getInstance(): ConnectionSettings = settings
  }
}
