package com.intellij.platform.split.connection.core.transport.errors

/** No transport could open a session. */
class TransportException(message: String) : Exception(message)
