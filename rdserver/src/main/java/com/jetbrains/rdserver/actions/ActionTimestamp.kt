package com.jetbrains.rdserver.actions

/** The moment an action was invoked on the client, as the backend remembers it. */
data class ActionTimestamp(val value: Long)
