/*
 * Shared logger of the buffering package, named after QueuedWriteChannel's class.
 */
package com.intellij.platform.split.connection.buffering

import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger = Logger.getInstance(QueuedWriteChannel::class.java)
