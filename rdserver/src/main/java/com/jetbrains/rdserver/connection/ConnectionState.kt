package com.jetbrains.rdserver.connection

/** The host's decision on a connecting guest. */
enum class ConnectionState { DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED }
