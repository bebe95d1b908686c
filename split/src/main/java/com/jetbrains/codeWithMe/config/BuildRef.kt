/*
 * A product code and build number, serialized as an object with both fields.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class BuildRef(val productCode: String, val buildNumber: String)
