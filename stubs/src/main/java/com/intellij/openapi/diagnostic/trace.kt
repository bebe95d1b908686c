// Stand-in for the IDE platform's trace logging helpers: a lazily built message, or a throwable (for its call site), logged at trace level.
package com.intellij.openapi.diagnostic

inline fun Logger.trace(message: () -> String) { if (isTraceEnabled) trace(message()) }

fun Logger.trace(t: Throwable) { if (isTraceEnabled) trace(t.stackTraceToString()) }
