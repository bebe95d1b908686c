package com.intellij.platform.split.connection.transport.buffering.frame

/** A frame of another kind than the one expected. */
class ProtocolException(expected: Class<*>, actual: Frame) : Exception("expected ${expected.simpleName}, got $actual")
