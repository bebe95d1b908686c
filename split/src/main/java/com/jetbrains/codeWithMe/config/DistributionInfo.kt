/*
 * Holds one distribution record that kotlinx.serialization reads and writes, combining required
 * name, version and URL fields with optional build references, license, metadata and notes.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be absent from input, but bundleUrl and bundleKey are nullable
 * without defaults and so still required. Any Kotlin reference to checksum or bundleKey fails
 * compilation, though decoding still needs them.
 */
@Serializable
data class DistributionInfo(
    val name: String,
    val version: String,
    val clientBuild: BuildRef? = null,
    val jreBuild: BuildRef? = null,
    val downloadUrl: String,
    @Deprecated("Do not use, only compatibleClientUrl defines a unique ID for client", level = DeprecationLevel.ERROR)
    val checksum: String,
    val bundleUrl: String?,
    @Deprecated("Do not use, only compatibleJreUrl defines a unique ID for jre", level = DeprecationLevel.ERROR)
    val bundleKey: String?,
    val metadata: Metadata? = null,
    val components: List<BuildRef>,
    val sourceBuild: BuildRef? = null,
    val license: Credentials? = null,
    val tags: Set<Tag>,
    val note: String? = null,
    val remark: String? = null,
    val fallback: BuildRef? = null
    )
