/*
 * A proxy's host and port, both required, and an optional user.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class ProxyConfig(val host: String, val port: Int, val user: String? = null)
