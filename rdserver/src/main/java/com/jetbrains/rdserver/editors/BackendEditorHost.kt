/*
 * Builds the patch a client needs to restore its editors on the backend. getEditorStates gathers
 * initial text and caret changes for the given ids inside one accumulating patch-engine session.
 * It closes any session it left open, then queues markup recovery on the UI thread.
 * BackendEditorHost keeps one registry per client session, mapping ids to editor synchronizers,
 * and both the patch step and the recovery step look editors up there. Log and assertion texts
 * come from decodeString, which reads a packed table built once and caches each decoded entry.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine
import java.lang.invoke.MethodHandles

// Packed string segments: each chunk is prefixed by its length, the first chunk length is given separately
private val stringTable: Array<String?> = arrayOfNulls<String>(17).also { table ->
  val mask = intArrayOf(47, 43, 40, 53, 125, 13, 65)
  var count = 0
  // Each triple holds the packed text, the length of its first chunk and the key for its segment;
  // decoded chunks fill the table in order across both triples.
  for ((packed, firstLength, segmentKey) in listOf(Triple("", 27, 83), Triple("", 13, 6))) {
    var length = firstLength
    var offset = 0
    while (true) {
      val chars = packed.substring(offset, offset + length).toCharArray()
      for (j in chars.indices) {
        // Each char is XORed with the segment key mixed with a mask entry, and the mask repeats
        // every 7 chars.
        chars[j] = (chars[j].code xor (segmentKey xor mask[j % 7])).toChar()
      }
      table[count++] = String(chars).intern()
      offset += length
      if (offset >= packed.length) break
      // After the first chunk, each chunk's length is stored as the char just before it, so that
      // char is read and then skipped.
      length = packed[offset].code
      offset++
    }
  }
}

/**
 * Parallel to stringTable and filled lazily by decodeString, so each entry is decoded at most once
 * per stored result.
 */
private val stringCache: Array<String?> = arrayOfNulls(17)

/**
 * Holds 256 entries, so any low byte of a char is a valid index.
 */
private val shiftTable = intArrayOf(
  87, 137, 243, 73, 253, 160, 2, 179, 130, 169,
  193, 92, 136, 198, 227, 6, 115, 242, 84, 60,
  75, 249, 109, 114, 191, 49, 44, 233, 123, 121,
  133, 5, 156, 229, 125, 247, 206, 177, 218, 212,
  35, 141, 150, 204, 33, 222, 232, 97, 151, 22,
  101, 254, 55, 58, 29, 175, 17, 63, 239, 70,
  118, 99, 116, 62, 128, 103, 246, 46, 11, 205,
  228, 226, 196, 183, 98, 37, 166, 209, 142, 173,
  194, 88, 189, 154, 252, 81, 42, 41, 248, 165,
  238, 158, 210, 234, 231, 174, 20, 117, 134, 211,
  214, 14, 240, 76, 67, 9, 221, 30, 113, 184,
  251, 61, 39, 89, 124, 48, 74, 108, 12, 110,
  127, 152, 207, 187, 148, 7, 8, 157, 24, 181,
  36, 54, 10, 82, 26, 68, 144, 140, 34, 197,
  18, 195, 186, 104, 230, 190, 1, 77, 100, 31,
  250, 122, 176, 170, 69, 146, 139, 27, 50, 53,
  255, 43, 201, 65, 182, 149, 153, 241, 85, 112,
  120, 203, 83, 164, 72, 38, 47, 102, 90, 57,
  172, 245, 223, 159, 237, 111, 199, 217, 40, 161,
  32, 235, 213, 80, 52, 0, 143, 15, 225, 78,
  66, 138, 45, 188, 19, 131, 200, 132, 28, 21,
  86, 236, 107, 129, 93, 162, 171, 51, 219, 145,
  95, 119, 16, 167, 106, 59, 3, 224, 180, 56,
  208, 244, 64, 163, 126, 135, 71, 23, 94, 220,
  185, 105, 4, 91, 79, 216, 168, 96, 178, 202,
  155, 13, 215, 147, 25, 192
)

internal val LOG: Logger = Logger.getInstance(BackendEditorHost::class.java)

// Decodes and caches an entry of the string table
private fun decodeString(id: Int, seed: Int, key: Int): String {
  // The result must fall in 0..16, or the array access below throws.
  val index = (id xor key xor 0x1d08) and 0xffff
  stringCache[index]?.let { return it }
  val chars = stringTable[index]!!.toCharArray()
  val shift = shiftTable[chars[0].code and 0xff]
  val mixed = seed xor key
  // The starting keys for even and odd positions come from the low and high bytes of seed xor key,
  // minus the shift, wrapped into 0..255. For example, a low byte of 10 with shift 20 gives -10,
  // which becomes 246.
  var even = (mixed and 0xff) - shift
  if (even < 0) even += 256
  var odd = ((mixed and 0xffff) ushr 8) - shift
  if (odd < 0) odd += 256
  for (j in chars.indices) {
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor even).toChar()
      // The next key is the current one rotated right by 3 within 8 bits, XORed with the char just
      // decoded, so each output char feeds the following key. For example, key 1 rotates to 32.
      even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
    }
    else {
      chars[j] = (chars[j].code xor odd).toChar()
      odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
    }
  }
  // Concurrent callers may decode the same entry twice, but they store equal strings.
  return String(chars).intern().also { stringCache[index] = it }
}

internal suspend fun getEditorStates(session: ClientAppSession, ids: List<TextControlId>): RdPatch {
  val key = 54261182461827L.toInt()
  // Checked only when JVM assertions are enabled.
  assert(ids.isNotEmpty()) { decodeString(-1434359157, 1434357626, key) }
  LOG.warn(decodeString(-1434359158, -1434373018, key) + session.clientId + decodeString(-1434359159, 1434359040, key) + ids)
  val patch = try {
    val host = BackendEditorHost.getInstance(session)
    val patchEngine = getEngine(session)
    val changeScope = decodeString(-1434359160, -1434376003, key)
    patchEngine.softAssertThereIsNoActivePatch(decodeString(-1434359153, 1434361199, key))
    // Recorded so that cleanup runs only when this call is what left a patch active.
    val hadActivePatch = patchEngine.hasActivePatch
    val statesPatch = try {
      // use closes the token on exit, including when the block throws.
      patchEngine.openAccumulatingSession(false, changeScope).use { accumulatingToken ->
        val token = accumulatingToken as RdPatchEngine.ChangeAccumulatingSessionToken
        val logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
        // Failures while sending states are logged, and the patch is still built from whatever was
        // accumulated.
        runCatching {
          token.session.changeScope
          ids.forEach {
            // An id without a document synchronizer is skipped entirely, including its caret.
            val textSynchronizer = it.documentId.toSynchronizerOrNull(session) ?: return@forEach
            (textSynchronizer as? PatchEngineDocumentSynchronizer)?.sendInitialTextChange()
            val caretSynchronizer = host.tryGetSynchronizer(it) ?: return@forEach
            caretSynchronizer.sendInitialCaretState()
          }
        }.getOrLogException(logger)
        // Built inside use, so the patch is taken before the token closes.
        token.session.buildPatchAndClear()
      }
    }
    catch (e: Throwable) {
      // Closes sessions until none remain, then rethrows the original error.
      if (!hadActivePatch && patchEngine.hasActivePatch) {
        Logger.getInstance(PatchEngine::class.java).error(decodeString(-1434359166, 1434360511, key))
        while (patchEngine.hasActivePatch) {
          patchEngine.closeCurrentSession(decodeString(-1434359167, 1434365315, key) + changeScope)
        }
      }
      throw e
    }
    // The same leak check on the success path.
    if (!hadActivePatch && patchEngine.hasActivePatch) {
      Logger.getInstance(PatchEngine::class.java).error(decodeString(-1434359156, -1434368111, key))
      while (patchEngine.hasActivePatch) {
        patchEngine.closeCurrentSession(decodeString(-1434359165, -1434375284, key) + changeScope)
      }
    }
    // Runs later on the UI thread, so the patch is returned before markup is recovered.
    application.invokeLater {
      // The session may have been disposed by the time this runs.
      if (session.isDisposed) return@invokeLater
      // Sets deduplicate documents and editors shared by several ids.
      val documents = HashSet<Document>()
      val editors = HashSet<Editor>()
      ids.forEach {
        val document = it.documentId.toSynchronizerOrNull(session)?.document ?: return@forEach
        documents += document
        // An id without an editor synchronizer contributes only its document.
        val editor = host.tryGetSynchronizer(it)?.editor ?: return@forEach
        editors += editor
      }
      val markupHost = BackendMarkupHost.getInstance(session)
      for (document in documents) {
        // A document is recovered once for each project session that has a contributor for it.
        for (projectSession in session.projectSessions) {
          val contributor = markupHost.getContributor(document, projectSession.project) ?: continue
          contributor.recoverMarkupState()
        }
      }
      for (editor in editors) {
        val contributor = markupHost.getContributor(editor) ?: continue
        contributor.recoverMarkupState()
      }
    }
    statesPatch
  }
  catch (e: Throwable) {
    // Every failure is logged and rethrown to the caller.
    LOG.warn(decodeString(-1434359161, -1434385015, key))
    throw e
  }
  LOG.warn(decodeString(-1434359168, -1434358143, key))
  return patch
}

/** The editors that a client's session has open on the backend, by their ids, each with the synchronizer of its caret. */
class BackendEditorHost private constructor(val session: ClientAppSession) {
  /** Keeps an editor's caret in step with the client. */
  class EditorSynchronizer(val editor: Editor) {
    /**
     * Counts calls to sendInitialCaretState, and only this class can change it.
     */
    @Volatile var caretStatesSent: Int = 0
      private set

    fun sendInitialCaretState() { caretStatesSent++ }
  }

  /**
   * Registering an id that is already present replaces its synchronizer.
   */
  private val synchronizers = java.util.concurrent.ConcurrentHashMap<TextControlId, EditorSynchronizer>()

  /** Opens [editor] for the client under [id]. */
  fun registerEditor(id: TextControlId, editor: Editor) { synchronizers[id] = EditorSynchronizer(editor) }

  fun tryGetSynchronizer(id: TextControlId): EditorSynchronizer? = synchronizers[id]

  fun tryGetOwnRemoteEditor(id: TextControlId): Editor? = synchronizers[id]?.editor

  companion object {
    /**
     * One host per client session; the code here never removes entries.
     */
    private val hosts = java.util.concurrent.ConcurrentHashMap<ClientAppSession, BackendEditorHost>()

    /**
     * computeIfAbsent makes concurrent callers for the same session share one instance.
     */
    fun getInstance(session: ClientAppSession): BackendEditorHost = hosts.computeIfAbsent(session) { BackendEditorHost(it) }

    /**
     * Scans every host and entry, comparing editors by identity. If an editor is registered under
     * several ids, whichever the map iteration reaches first is returned.
     */
    internal fun findId(editor: Editor): TextControlId? =
      hosts.values.firstNotNullOfOrNull { host -> host.synchronizers.entries.firstOrNull { it.value.editor === editor }?.key }
  }
}

/** The id under which a client has this editor open, if any. */
val Editor.textControlId: TextControlId? get() = BackendEditorHost.findId(this)
