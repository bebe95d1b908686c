/*
 * Immutable kotlinx.serialization record describing a connection; both URI fields are converted
 * through UriSerializer.
 */
package com.jetbrains.codeWithMe.config

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * When decoding, fields that have defaults may be absent, but a missing field without one makes
 * decoding fail.
 */
@Serializable
data class ConnectionInfo(
  val name: String,
  val token: String? = null,
  @Serializable(with = UriSerializer::class)
  val serverUri: URI,
  @Serializable(with = UriSerializer::class)
  val relayUri: URI,
  val settings: ProxyConfig? = null,
  val capabilities: Set<Platform>,
  val label: String? = null,
  val participants: List<BundleInfo>,
  val port: Int? = null,
  val proxy: BuildRef? = null,
)
