/*
 * Shares one logger, keyed by the ServerLogSource class, through a top-level accessor.
 */
package com.jetbrains.rdserver.async

import com.intellij.openapi.diagnostic.Logger

private val logger: Logger = Logger.getInstance(ServerLogSource::class.java)

fun getLogger(): Logger {
    return logger
}
