package com.jetbrains.rdserver.sshAgentProxy

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

// The local end that ssh clients on the host talk to: a listening channel named by its key.
interface SshAgentIpc {
  class Streams(val inputStream: InputStream, val outputStream: OutputStream) : Closeable {
    override fun close() {
      inputStream.close()
      outputStream.close()
    }
  }

  val key: String
  val requesterProcessInfo: String?
  fun open()
  fun isOpen(): Boolean
  fun accept(): Streams
  fun close()
  fun cleanup()
}

interface SshAgentIpcFactory {
  fun exists(key: String): Boolean
  fun generateKey(): String
  fun create(key: String): SshAgentIpc
}

// A Unix domain socket at the path given by the key.
class UnixDomainSocketAgentIpc(override val key: String) : SshAgentIpc {
  private var server: ServerSocketChannel? = null
  override val requesterProcessInfo: String? get() = null

  override fun open() {
    server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).apply { bind(UnixDomainSocketAddress.of(key)) }
  }

  override fun isOpen(): Boolean = server?.isOpen == true

  override fun accept(): SshAgentIpc.Streams {
    val channel = server!!.accept()
    return SshAgentIpc.Streams(Channels.newInputStream(channel), Channels.newOutputStream(channel))
  }

  override fun close() {
    server?.close()
  }

  override fun cleanup() {
    Files.deleteIfExists(Path.of(key))
  }
}

class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))
  override fun generateKey(): String = Path.of(System.getProperty("java.io.tmpdir"), "ssh-agent-${UUID.randomUUID()}.sock").toString()
  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(key)
}

// On Windows the JDK's Unix domain sockets stand in for a named pipe.
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory by UnixDomainSocketAgentIpcFactory()
