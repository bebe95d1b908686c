/*
 * Describes a build by product code and build number, with client and JRE locations, supported
 * platforms and optional bundles, checksum and extra info, as a kotlinx-serializable value.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of encoded input; clientUrl and jreUrl remain serialized,
 * but error-level deprecation makes any Kotlin reference to them fail to compile.
 */
@Serializable
data class DistributionInfo2(
    val productCode: String,
    val buildNumber: String,
    @Deprecated(
        "Do not use, only compatibleClientUrl defines a unique ID for client",
        level = DeprecationLevel.ERROR,
    )
    val clientUrl: String,
    val jreName: String?,
    @Deprecated(
        "Do not use, only compatibleJreUrl defines a unique ID for jre",
        level = DeprecationLevel.ERROR,
    )
    val jreUrl: String?,
    val platforms: Set<Platform>,
    val bundles: List<BundleInfo>? = null,
    val checksum: String? = null,
    val extraInfo: String? = null,
)
