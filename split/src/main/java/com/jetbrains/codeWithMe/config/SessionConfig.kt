/*
 * Holds one session's settings as an immutable serializable record: required name, title, kind,
 * source and target, plus optional relays, fallback, credentials, scopes, headers and connection
 * flags.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Decoding requires name, title, kind, source and target, since only those lack defaults; any
 * other property may be missing, so enabled becomes false and the rest become null.
 */
@Serializable
data class SessionConfig(
  val name: String,
  val title: String,
  val kind: ConnectionType,
  val host: String? = null,
  val token: String? = null,
  val source: BuildRef,
  val target: BuildRef,
  val enabled: Boolean = false,
  val relays: List<BuildRef>? = null,
  val fallback: BuildRef? = null,
  val auth: Credentials? = null,
  val scopes: Set<Platform>? = null,
  val secure: Boolean? = null,
  val alias: String? = null,
  val headers: Map<String, String>? = null,
  val proxy: String? = null,
  val verbose: Boolean? = null,
)
