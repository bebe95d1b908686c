/*
 * Serialized by constant name, so JSON holds "WINDOWS", "MAC" or "LINUX".
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
enum class Platform { WINDOWS, MAC, LINUX }
