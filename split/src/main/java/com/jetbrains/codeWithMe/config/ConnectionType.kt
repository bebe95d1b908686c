/*
 * Serialized by constant name, so JSON holds "DIRECT" or "RELAY".
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
enum class ConnectionType { DIRECT, RELAY }
