// Stand-in for the IDE platform's compressor: writes a zip file of added files and directories.
package com.intellij.util.io

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

abstract class Compressor : Closeable {
  class Zip(file: File) : Compressor() {
    private val out = ZipOutputStream(file.outputStream().buffered())

    override fun addFile(entryName: String, content: ByteArray) {
      out.putNextEntry(ZipEntry(entryName))
      out.write(content)
      out.closeEntry()
    }

    override fun close() = out.close()
  }

  abstract fun addFile(entryName: String, content: ByteArray)

  /** Adds the files under [directory], named by their path relative to it. */
  fun addDirectory(directory: Path) {
    if (!Files.isDirectory(directory)) return
    Files.walk(directory).use { paths ->
      paths.filter { Files.isRegularFile(it) }.sorted().forEach { addFile(directory.relativize(it).toString().replace(File.separatorChar, '/'), Files.readAllBytes(it)) }
    }
  }
}
