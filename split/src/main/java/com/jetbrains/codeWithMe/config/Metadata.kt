/*
 * String key-value pairs; a missing values field decodes to an empty map.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class Metadata(val values: Map<String, String> = emptyMap())
