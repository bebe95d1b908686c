/*
 * Describes a client by a required name plus optional fields that default to null, serializable
 * with kotlinx.serialization.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class ClientInfo(
  val name: String,
  val alias: String? = null,
  val email: String? = null,
  val host: String? = null,
  val token: String? = null,
  val region: String? = null
)
