/*
 * Decodes a SessionConfig from JSON and checks list order and the decoded set of platforms. It
 * then round-trips the config through encoding and expects incomplete input to fail.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Test

class ConfigJsonTest {
  @Test
  fun sessionConfigRoundTripsAndRejectsIncompleteInput() {
    // trimMargin strips the indentation up to each bar, and the remaining newlines are ordinary
    // JSON whitespace.
    val text = """{"name":"s","title":"t","kind":"RELAY","source":{"productCode":"IU","buildNumber":"1"},
      |"target":{"productCode":"IU","buildNumber":"2"},"relays":[{"productCode":"a","buildNumber":"3"},{"productCode":"b","buildNumber":"4"}],
      |"auth":{"user":"u"},"scopes":["MAC","LINUX"],"headers":{"k":"v"}}""".trimMargin()
    val config = Json.decodeFromString(SessionConfig.serializer(), text)
    assertEquals(listOf("a", "b"), config.relays!!.map { it.productCode })
    assertEquals(setOf(Platform.MAC, Platform.LINUX), config.scopes)
    assertEquals(config, Json.decodeFromString(SessionConfig.serializer(), Json.encodeToString(SessionConfig.serializer(), config)))
    // An object holding only a name lacks the fields SessionConfig requires, which
    // kotlinx.serialization reports as SerializationException.
    assertThrows<SerializationException> { Json.decodeFromString(SessionConfig.serializer(), """{"name":"s"}""") }
  }
}
