// Stand-in for the rd platform's fingerprint store: fingerprints kept one a line in a file under the config directory.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path

class FingerprintJsonManager {
  data class Fingerprint(val fingerprint: String)

  fun getProjectFingerprintFilePath(): Path = PathManager.getConfigDir().resolve("fingerprints.txt")

  fun getFingerprints(path: Path, createIfMissing: Boolean): List<Fingerprint> {
    if (!Files.exists(path)) {
      if (createIfMissing) Files.createDirectories(path.parent).also { Files.createFile(path) }
      return emptyList()
    }
    return Files.readAllLines(path).filter { it.isNotBlank() }.map { Fingerprint(it.trim()) }
  }
}
