package com.intellij.platform.split.connection.d.d

/** Something that keeps timers of a connection. */
interface ConnectionTimers

/** One timer of a connection. */
interface ConnectionTimer
