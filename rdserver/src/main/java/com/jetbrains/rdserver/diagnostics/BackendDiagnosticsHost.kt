package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.platform.util.progress.ProgressReporter
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/** A client session's log exchange: the client's offer of its logs, and the files sent either way by request. */
class BackendDiagnosticsHost private constructor(val session: ClientAppSession) {
  private val files = ConcurrentHashMap<FileTransmissionRequest, File>()

  /** The request under which the client offers its logs, if it has. */
  @Volatile var offeredLog: FileTransmissionRequest? = null

  fun getLog(): FileTransmissionRequest? = offeredLog

  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<File> =
    CompletableFuture.completedFuture(file).also { files[request] = file }

  fun receivedFile(request: FileTransmissionRequest): File? = files[request]

  companion object {
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost = synchronized(session) {
      session.getService(BackendDiagnosticsHost::class.java)
        ?: BackendDiagnosticsHost(session).also { session.registerService(BackendDiagnosticsHost::class.java, it) }
    }
  }
}

internal fun transmissionHost(session: ClientAppSession): BackendDiagnosticsHost = BackendDiagnosticsHost.getInstance(session)

/** The log file the client sent under [request], if it arrived. */
internal fun sendLogsToClient(request: FileTransmissionRequest, clientDescription: String, session: ClientAppSession): File? =
  transmissionHost(session).receivedFile(request)

/** One step of collecting the clients' logs: the client's log file or why there is none, with the client's name. */
internal suspend fun collectSessionLogs(reporter: ProgressReporter, session: ClientAppSession): Triple<File?, String, String?> = reporter.itemStep {
  val request = BackendDiagnosticsHost.getInstance(session).getLog()
  val file = request?.let { sendLogsToClient(it, session.name, session) }
  Triple(file, session.name, if (file == null) "no log from ${session.name}" else null)
}
