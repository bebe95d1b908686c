// Stand-in for the rd platform's log transmission helpers: the failure of a transmission, and removal of a temp file or directory.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import java.nio.file.Path

class LogTransmissionException(message: String) : Exception(message)

fun Path.deleteTempDirectory() {
  toFile().deleteRecursively()
}
