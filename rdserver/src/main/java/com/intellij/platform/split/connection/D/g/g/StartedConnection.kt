package com.intellij.platform.split.connection.D.g.g

/**
 * A connection that the connection model has started.
 */
interface StartedConnection
