/*
 * A named tag whose value is optional and defaults to null.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class Tag(val name: String, val value: String? = null)
