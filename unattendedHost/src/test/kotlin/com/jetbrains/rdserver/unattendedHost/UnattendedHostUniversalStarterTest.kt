/*
 * Checks that premain, given a host command and a project directory, fails during class
 * initialization, with an ExceptionInInitializerError whose cause is a
 * StringIndexOutOfBoundsException.
 */
package com.jetbrains.rdserver.unattendedHost

import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class UnattendedHostUniversalStarterTest {
  @Test
  fun `premain stops at the empty string table of UnattendedStarterUtil`() {
    val error = assertThrows<ExceptionInInitializerError> {
      UnattendedHostUniversalStarter().premain(listOf("remoteDevHost", "project-dir"))
    }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }
}
