/*
 * Delegates every call to Credentials' generated serializer, so both produce identical output.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.KSerializer

object CredentialsSerializer : KSerializer<Credentials> by Credentials.serializer()
