/*
 * A bundle's name and version, plus an optional url that defaults to null.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class BundleInfo(val name: String, val version: String, val url: String? = null)
