package com.intellij.platform.split.connection.buffering

import kotlinx.coroutines.flow.MutableSharedFlow

/** A flow with a name for the logs. */
class NamedFlow<T>(val name: String, val flow: MutableSharedFlow<T>)
