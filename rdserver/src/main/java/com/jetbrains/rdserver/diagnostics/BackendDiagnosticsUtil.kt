/*
 * Collects IDE logs into a temporary zip file, optionally merging in log archives fetched from
 * every connected remote client, and hands that zip to a requesting client session.
 * getLogsFromBackend first asks the host user for consent unless the requester owns the session,
 * then calls collectLogsBackend. collectLogsBackend gathers client archives concurrently through
 * collectClientLogs, then zips the local log directory together with those archives through
 * archiveUserLogs. Text constants are decoded at run time through two EncodedStringTable
 * instances: the general table is built eagerly and the dialog table is built lazily.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.idea.AppMode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.reportProgress
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rdserver.SplitBackendBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * Splits the encoded blobs into length-prefixed parts and undoes the per-character xor of each part.
 */
private fun decodeStrings(count: Int, xorKeys: IntArray, blobs: List<Triple<String, Int, Int>>): Array<String?> {
  // Parts are written into consecutive slots across all blobs, so the parts of all blobs together
  // must number at most count, or the next write throws.
  val result = arrayOfNulls<String>(count)
  var next = 0
  for ((blob, firstLength, key) in blobs) {
    var length = firstLength
    var position = 0
    while (true) {
      // The first part of a blob uses firstLength; every later part takes its length from the
      // single character that precedes it, which is skipped before reading.
      val chars = blob.substring(position, position + length).toCharArray()
      for (i in chars.indices) {
        // The mask repeats every 7 characters and combines the blob's own key with xorKeys. For
        // example, character 9 uses xorKeys[2] xor key.
        chars[i] = (chars[i].code xor (key xor xorKeys[i % 7])).toChar()
      }
      result[next++] = String(chars).intern()
      position += length
      if (position >= blob.length) break
      // For a blob with parts "ab" and "xyz", the layout is "ab", then a character whose code is
      // 3, then "xyz"; the loop stops once position reaches the end.
      length = blob[position].code
      position++
    }
  }
  return result
}

/**
 * Encoded string constants, decoded lazily on first request and cached afterwards.
 */
private class EncodedStringTable(private val encoded: Array<String?>, private val mask: Int, private val offsets: IntArray) {
  /**
   * Per-slot cache, so each string is decoded at most once.
   */
  private val decoded = arrayOfNulls<String>(encoded.size)

  fun decrypt(index: Int, seed: Int, key: Int): String {
    // Only the low 16 bits form the slot, so callers must pass index and key values that fall
    // inside the table; otherwise the array access throws.
    val slot = (index xor key xor mask) and 0xffff
    decoded[slot]?.let { return it }
    // An unfilled slot throws here because of the non-null assertion.
    val chars = encoded[slot]!!.toCharArray()
    // The low byte of the still-encoded first character picks one of the 256 offsets.
    val offset = offsets[chars[0].code and 0xff]
    val mixed = seed xor key
    // The low byte of seed xor key, minus the offset, is wrapped into 0..255. For example, a byte
    // of 10 with offset 30 gives -20, then 236.
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) evenKey += 256
    // Odd positions use the second byte of seed xor key, wrapped the same way.
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // The key is rotated right by 3 within 8 bits and mixed with the character just decoded,
        // so every character depends on all earlier ones at the same parity. For example, a key of
        // 1 rotates to 32 before the xor.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    return String(chars).intern().also { decoded[slot] = it }
  }
}

/**
 * Built when the file's top-level properties are first initialized, so any failure in
 * decodeStrings surfaces on first use of this file.
 */
private val stringTable = EncodedStringTable(
  decodeStrings(24, intArrayOf(53, 28, 25, 14, 95, 31, 27), listOf(Triple("", 34, 35), Triple("", 32, 102))),
  0xffffa58c.toInt(),
  intArrayOf(
    143, 29, 74, 224, 52, 138, 254, 91, 88, 141, 147, 39, 66, 35, 31, 80,
    231, 135, 122, 239, 93, 212, 202, 232, 191, 72, 244, 75, 105, 95, 226, 150,
    56, 235, 97, 77, 13, 218, 50, 61, 24, 197, 206, 167, 211, 183, 109, 25,
    63, 69, 60, 145, 169, 26, 255, 49, 240, 87, 7, 120, 229, 40, 16, 221,
    142, 252, 131, 45, 71, 241, 178, 9, 10, 62, 123, 99, 236, 94, 85, 106,
    209, 136, 110, 181, 157, 173, 65, 199, 73, 59, 149, 132, 103, 246, 111, 14,
    188, 242, 92, 83, 195, 41, 0, 170, 166, 193, 42, 116, 234, 237, 64, 156,
    22, 96, 210, 23, 180, 76, 127, 249, 100, 43, 144, 159, 113, 128, 194, 54,
    53, 205, 1, 165, 20, 44, 101, 225, 200, 102, 58, 190, 12, 51, 216, 104,
    233, 78, 130, 189, 215, 223, 125, 28, 115, 177, 84, 5, 117, 175, 162, 114,
    182, 121, 161, 3, 48, 112, 251, 86, 57, 34, 118, 98, 139, 133, 196, 124,
    108, 37, 4, 137, 201, 217, 17, 204, 227, 46, 228, 219, 222, 79, 174, 171,
    220, 154, 148, 230, 213, 38, 140, 248, 186, 82, 129, 15, 21, 152, 179, 67,
    203, 19, 33, 155, 81, 163, 27, 68, 6, 55, 126, 238, 119, 107, 32, 172,
    153, 184, 208, 187, 36, 8, 245, 47, 18, 134, 207, 253, 214, 164, 198, 90,
    89, 2, 185, 70, 30, 146, 151, 158, 192, 243, 250, 168, 160, 247, 11, 176,
  ),
)

/**
 * Built only on first access, which happens only when the consent dialog is shown.
 */
private val dialogStringTable by lazy {
  EncodedStringTable(
    decodeStrings(5, intArrayOf(18, 12, 97, 112, 24, 6, 103), listOf(Triple("", 47, 4), Triple("", 24, 111))),
    0xffff99de.toInt(),
    intArrayOf(
      153, 179, 208, 223, 177, 86, 12, 77, 84, 213, 198, 248, 82, 183, 8, 117,
      166, 143, 209, 13, 85, 110, 251, 192, 145, 45, 7, 104, 95, 98, 158, 38,
      69, 72, 164, 139, 135, 218, 59, 28, 216, 65, 182, 76, 1, 70, 156, 190,
      247, 124, 160, 203, 5, 188, 163, 252, 71, 102, 75, 44, 234, 239, 204, 108,
      25, 155, 30, 121, 93, 106, 56, 37, 235, 101, 120, 165, 50, 127, 169, 200,
      80, 148, 74, 181, 40, 186, 207, 116, 126, 103, 9, 178, 157, 67, 220, 230,
      137, 51, 167, 194, 26, 112, 81, 62, 222, 100, 228, 6, 61, 73, 33, 175,
      242, 129, 123, 46, 249, 19, 18, 14, 66, 227, 206, 240, 90, 134, 232, 115,
      32, 114, 152, 125, 238, 161, 236, 58, 47, 231, 131, 244, 184, 205, 237, 136,
      87, 138, 212, 97, 193, 187, 225, 214, 219, 29, 111, 159, 79, 36, 170, 4,
      176, 22, 60, 105, 171, 174, 253, 31, 224, 140, 189, 229, 63, 20, 221, 55,
      64, 89, 39, 149, 17, 246, 195, 133, 217, 88, 78, 43, 130, 147, 122, 243,
      226, 15, 109, 141, 233, 3, 146, 23, 41, 250, 180, 173, 107, 57, 94, 162,
      52, 185, 53, 196, 154, 34, 35, 245, 2, 49, 16, 119, 48, 142, 128, 24,
      42, 201, 27, 118, 172, 91, 191, 150, 168, 10, 99, 202, 197, 54, 0, 83,
      255, 21, 254, 113, 215, 210, 211, 68, 132, 11, 144, 96, 241, 92, 199, 151,
    ),
  )
}

/**
 * Only the low 32 bits of the long key reach the table.
 */
private fun decryptString(index: Int, seed: Int, key: Long): String = stringTable.decrypt(index, seed, key.toInt())

private fun decryptDialogString(index: Int, seed: Int, key: Long): String = dialogStringTable.decrypt(index, seed, key.toInt())

/**
 * Logs under the BackendDiagnosticsHost category rather than a category for this file.
 */
private val logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
  // Client logs are collected first, under a cancellable progress. When collectClientLogs is
  // false, the zip holds only local logs.
  val userLogs = if (collectClientLogs) withProgress(project, IdeBundle.message(decryptString(1849528770 + 32088, -1849528770 - 56611, 33344276507286L)), true) {
    collectClientLogs()
  } else emptyList()
  val prefix = if (AppMode.isRemoteDevHost()) decryptString(1849528770 + 32086, 1849528770 + 60652, 33344276507286L) else decryptString(1849528770 + 32087, -1849528770 - 31697, 33344276507286L)
  val date = SimpleDateFormat(decryptString(1849528770 + 32092, -1849528770 - 53473, 33344276507286L)).format(Date())
  // The final argument asks for deletion on JVM exit. Callers that finish earlier delete the file
  // themselves, as getLogsFromBackend does.
  val zippedLogsFile = FileUtil.createTempFile(
    prefix + decryptString(1849528770 + 32093, 1849528770 + 49256, 33344276507286L) + date,
    decryptString(1849528770 + 32090, 1849528770 + 41136, 33344276507286L), true)
  // Zipping is not cancellable and runs on the IO dispatcher. The client archives are added after
  // the whole local log directory.
  withProgress(project, IdeBundle.message(decryptString(1849528770 + 32080, -1849528770 - 33061, 33344276507286L)), false) {
    withContext(Dispatchers.IO) {
      Compressor.Zip(zippedLogsFile).use { compressor ->
        compressor.addDirectory(PathManager.getLogDir())
        archiveUserLogs(userLogs, UniqueNameGenerator(), compressor)
      }
    }
  }
  return zippedLogsFile
}

private suspend fun <T> withProgress(
  project: Project?,
  title: String,
  cancellable: Boolean,
  action: suspend CoroutineScope.() -> T,
): T {
  // Without a project there is no progress UI; the action simply runs in a child coroutine scope.
  return if (project != null) {
    withBackgroundProgress(project, title, cancellable, action)
  }
  else {
    coroutineScope(action)
  }
}

/**
 * Returns triples of: temp file where log zip exported for a client, client name (prefix), error message (If it is unsuccessful retrieving log)
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
  // When this session is itself remote, its client ID is excluded so the backend does not request
  // logs from the session that initiated collection. A null ID excludes nothing.
  val clientSession = ClientSessionsUtil.getCurrentSession(application)
  val clientId = when {
    clientSession.isRemote -> clientSession.clientId
    else -> null
  }

  // Remote sessions are gathered across every project of the current session; distinct makes a
  // client that has several projects open get queried once.
  return clientSession.projectSessions
    .flatMap { projectSession ->
      ClientSessionsManager.getProjectSessions(projectSession.project, ClientKind.REMOTE)
    }
    .filter { session -> session.clientId != clientId }
    .map { session -> session.appSession }
    .distinct()
    .let { sessions ->
      reportProgress(sessions.size) { reporter ->
        sessions.mapConcurrent { session ->
          collectSessionLogs(reporter, session)
        }
      }
    }
    .toList()
}

fun getFingerprints(): FingerprintsData {
  val manager = FingerprintJsonManager()
  // Reads fingerprints from the project fingerprint file path and keeps only the fingerprint
  // values.
  val userFingerprints = manager.getFingerprints(manager.getProjectFingerprintFilePath(), true)

  return FingerprintsData(userFingerprints.map { it.fingerprint })
}

private fun archiveUserLogs(userLogs: List<Triple<File?, String, String?>>, prefixGenerator: UniqueNameGenerator, compressor: Compressor.Zip) {
  userLogs.forEach { (file, prefix, errorMessage) ->
    val sanitizedPrefix = prefixGenerator.generateUniqueName(FileUtil.sanitizeFileName(prefix))
    // A fetched archive is unpacked into the zip under its prefix, and its temporary file is
    // removed right after. Both a file and an error can be present, and each is handled
    // independently.
    file?.toPath()?.let {
      compressor.addAllFromZip(it, sanitizedPrefix)
      file.toPath().deleteTempDirectory()
    }
    errorMessage?.let {
      // Failures are logged only. The zip is still produced without that client's logs.
      logger.error(decryptString(-1324724490 - 20729, -1324724490 - 29398, 105610275608703L) + prefix
                   + decryptString(-1324724490 - 20730, -1324724490 - 47585, 105610275608703L) + errorMessage)
    }
  }
}


suspend fun getLogsFromBackend(projectId: RdProjectId?, session: ClientAppSession): LogFileData? {
  logger.info(decryptString(15728400 - 3798, -15728400 + 23039, 2031503824294L))
  val clientDescription = session.name

  // A null result means either that the user declined or, below, that collection or sending
  // failed.
  if (!askForLogCollection(projectId, session, clientDescription)) {
    return null
  }

  return try {
    val project = projectId?.toProject()
    val logs = collectLogsBackend(project, true)
    // The transmission host is obtained on the EDT.
    val transmissionHost = withContext(Dispatchers.EDT) {
      transmissionHost(session)
    }
    val request = FileTransmissionRequest(decryptString(15728400 - 3797, -15728400 + 25361, 2031503824294L), UUID.randomUUID())
    // handleAsync runs after both success and failure, so the temporary zip is deleted either way.
    // The function returns before the transfer completes.
    transmissionHost.sendFileAsync(logs, request)
      .handleAsync { _, _ -> logs.toPath().deleteTempDirectory() }

    // The client matches the incoming file by this name and random UUID.
    LogFileData(request.name, request.uuid)
  }
  catch (e: Throwable) {
    logger.warn(decryptString(15728400 - 3799, 15728400 - 880, 2031503824294L), e)
    null
  }
}

private suspend fun askForLogCollection(projectId: RdProjectId?, session: ClientAppSession, clientDescription: String): Boolean {
  // The session owner is not asked.
  if (session.isOwner) return true
  // The dialog is shown on the EDT under the local client ID, inside a write-intent read action.
  // It names the requesting client and the log path.
  return withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
    writeIntentReadAction {
      Messages.showOkCancelDialog(
        projectId?.toProject(),
        SplitBackendBundle.message(decryptDialogString(-157677210 + 41323, -157677210 + 44437, 79079095481102L), clientDescription, PathManager.getLogPath()),
        PlatformSplitBundle.message(decryptDialogString(-157677210 + 41325, 157677210 - 38849, 79079095481102L)), SplitBackendBundle.message(decryptDialogString(-157677210 + 41326, 157677210 - 39915, 79079095481102L)),
        CommonBundle.getCancelButtonText(), Messages.getWarningIcon()) == Messages.OK
    }
  }
}

private suspend fun getLogsFromClient(session: ClientAppSession): File? {
  val host = BackendDiagnosticsHost.getInstance(session)
  val clientDescription = session.name
  // A null transmission request from the client is turned into a LogTransmissionException.
  val transmissionRequest = host.getLog() ?: throw LogTransmissionException(decryptString(-222425790 - 65334, 222425790 + 39761, 137426291043221L))
  // The transfer is reported as one indeterminate step within the surrounding progress reporter.
  return indeterminateStep(IdeBundle.message(decryptString(-222425790 - 65331, 222425790 + 47742, 137426291043221L))) {
    sendLogsToClient(transmissionRequest, clientDescription, session)
  }
}
