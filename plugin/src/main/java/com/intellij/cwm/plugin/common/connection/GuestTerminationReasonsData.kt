package com.intellij.cwm.plugin.common.connection

/** Why the host ended a guest's session. */
enum class GuestTerminationReasonsData { KICKED_BY_HOST }
