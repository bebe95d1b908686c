/*
 * Delegates every call to BuildRef's generated serializer, so both produce identical output.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.KSerializer

object BuildSerializer : KSerializer<BuildRef> by BuildRef.serializer()
