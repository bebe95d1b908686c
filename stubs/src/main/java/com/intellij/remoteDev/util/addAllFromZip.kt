// Stand-in for the remote-dev zip helper: copies every entry of a zip file into the compressor under a prefix.
package com.intellij.remoteDev.util

import com.intellij.util.io.Compressor
import java.nio.file.Path
import java.util.zip.ZipFile

fun Compressor.addAllFromZip(zip: Path, prefix: String) {
  ZipFile(zip.toFile()).use { file ->
    for (entry in file.entries()) {
      if (!entry.isDirectory) addFile("$prefix/${entry.name}", file.getInputStream(entry).use { it.readBytes() })
    }
  }
}
