/*
 * A user name, with an optional password that decodes to null when absent.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class Credentials(val user: String, val password: String? = null)
