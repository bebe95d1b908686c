/*
 * Mirrors one project's command and undo events onto the patch engine of remote client sessions.
 * commandStarted opens an accumulating patch session on every remote session and pushes a start
 * descriptor. undoableActionAdded, commandFinished and undoRedoPerformed push descriptors only
 * into sessions whose engine already has a current session. commandFinished and undoRedoPerformed
 * then close that session, which ends the wait started in withStartSession. The companion decodes
 * the label strings for these sessions on demand from packed tables and caches them.
 */
package com.jetbrains.rdserver.undo

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdCmdGroupId
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdDelGroupId
import com.jetbrains.rd.ide.model.RdDocGroupId
import com.jetbrains.rd.ide.model.RdEdtGroupId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdIntGroupId
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorFinish
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorStart
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorUpdate
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchUndoableActionUpdate
import com.jetbrains.rd.ide.model.RdStringGroupId
import com.jetbrains.rd.ide.model.RdTrnspGroupId
import com.jetbrains.rd.ide.model.RdUndoGroupId
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.orCreateRdProjectId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import com.jetbrains.rdserver.editors.textControlId
import com.jetbrains.rdserver.requests.BackendPatchEngineHost
import com.jetbrains.rdserver.requests.engine
import com.jetbrains.rdserver.vfs.bind

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

/**
 * Registered as an UndoSpy for a single project. Every callback first compares its project
 * argument with this one and ignores events from other projects.
 */
@Suppress("UnstableApiUsage")
@ApiStatus.Experimental
class BackendUndoSpy(private val project: Project) : UndoSpy {
  /**
   * The companion's initializers run in declaration order, so the tables and caches must be
   * declared before BACKEND_COMMAND_PREFIX is computed.
   */
  companion object {
    /**
     * unpackSegment cycles through these seven values by character position within each chunk.
     */
    private val UNPACK_KEYS = intArrayOf(42, 51, 79, 34, 86, 116, 101)

    /**
     * Has 256 entries, indexed by the low byte of a packed string's first char, so every possible
     * byte value has an entry. The selected entry is the shift that decryptString subtracts from
     * both key bytes.
     */
    private val DECRYPT_KEYS = intArrayOf(
      18, 187, 123, 228, 236, 8, 117, 127, 25, 21, 20, 217, 14, 35, 240, 42,
      54, 111, 199, 0, 57, 88, 43, 58, 200, 75, 252, 46, 178, 193, 232, 254,
      233, 24, 156, 76, 194, 45, 198, 196, 102, 230, 122, 136, 55, 226, 105, 115,
      248, 5, 92, 86, 227, 19, 112, 223, 110, 31, 124, 179, 212, 180, 70, 104,
      63, 235, 158, 241, 213, 1, 209, 140, 36, 47, 39, 165, 77, 216, 197, 44,
      11, 186, 153, 221, 81, 99, 64, 10, 3, 73, 119, 201, 239, 103, 12, 151,
      160, 96, 205, 79, 59, 100, 234, 126, 65, 222, 225, 229, 159, 32, 9, 184,
      113, 74, 181, 109, 155, 164, 143, 131, 60, 218, 135, 242, 134, 37, 250, 167,
      207, 107, 95, 38, 255, 62, 16, 4, 133, 203, 106, 206, 137, 56, 129, 69,
      219, 224, 91, 192, 245, 177, 67, 13, 41, 68, 116, 243, 51, 166, 249, 208,
      85, 132, 163, 210, 161, 171, 220, 202, 138, 173, 121, 231, 247, 90, 191, 89,
      185, 101, 22, 33, 157, 190, 87, 149, 168, 215, 23, 53, 172, 144, 61, 98,
      141, 183, 66, 118, 214, 150, 26, 246, 253, 6, 145, 174, 176, 169, 170, 195,
      50, 30, 49, 130, 17, 162, 52, 2, 175, 94, 238, 251, 148, 97, 80, 84,
      147, 40, 146, 125, 182, 71, 211, 120, 83, 244, 108, 93, 29, 28, 114, 78,
      34, 204, 27, 128, 15, 188, 139, 142, 237, 7, 189, 82, 152, 154, 72, 48)

    // Strings are kept encrypted and decoded lazily on first use.
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Has the same 20 slots as encryptedStrings. Each slot is filled the first time decryptString
     * asks for it and reused after that.
     */
    private val decryptedStrings = arrayOfNulls<String>(20)

    /**
     * toInt keeps only the low 32 bits of the Long literal. This pattern recurs at every
     * decryptString call.
     */
    private val BACKEND_COMMAND_PREFIX: String = decryptString(-1071758945, 1071746084, 92974228810887L.toInt())

    /**
     * Fills one 20-slot array from two segments. The second segment starts writing at the index
     * where the first one stopped, so the entries run on without gaps.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(20)
      val count = unpackSegment("", 7, 76, strings, 0)
      unpackSegment("", 80, 4, strings, count)
      return strings
    }

    // Each chunk is preceded by a char holding its length; the first chunk's length is given.
    private fun unpackSegment(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // index is the next slot to fill in target, offset is the read position in data, and length
      // is the size of the current chunk.
      var index = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          // XOR is its own inverse, so applying the same per-position key restores the chunk. The
          // key is the segment key combined with the cycling table value.
          chars[j] = (chars[j].code xor (key xor UNPACK_KEYS[j % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        offset += length
        // The loop ends once a chunk reaches the end of data, so no length char follows the last
        // chunk. The returned index tells the caller where to continue.
        if (offset >= data.length) {
          return index
        }
        // The next chunk's length is the numeric code of this char, not a digit. The chunk itself
        // begins right after it.
        length = data[offset].code
        offset++
      }
    }

    /**
     * The slot is the low 16 bits of selector, siteKey and a constant XORed together, and it must
     * land in 0..19. The low byte and the next byte of seed XOR siteKey each become a starting
     * key.
     */
    private fun decryptString(selector: Int, seed: Int, siteKey: Int): String {
      val index = (selector xor siteKey xor 0xffffed0b.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val shift = DECRYPT_KEYS[chars[0].code and 0xff]
        val mixed = seed xor siteKey
        var evenKey = (mixed and 0xff) - shift
        // Wraps the difference back into 0..255. For example, a byte of 5 with a shift of 10 gives
        // -5, which becomes 251.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each char, its key is rotated right by
        // three within eight bits and XORed with the decoded char. Each char therefore depends on
        // all earlier chars of the same parity, so decoding must run from the start.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * Only acts when no backend-first undo or redo is running. A null command name becomes an empty
   * string. The start descriptor carries a transparent group marker when an undo-transparent
   * action is in progress.
   */
  override fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy) {
    if ((this.project == project) && !isUndoRedoBackendFirstInProgress()) {
      val commandName = CommandProcessor.getInstance().getCurrentCommandName() ?: ""
      withStartSession(decryptString(1553561888, 1553535218, 32262240769065L.toInt()) + commandName) { session ->
        val transparent = CommandProcessor.getInstance().isUndoTransparentActionInProgress
        val start = RdCmdItem(RdPatchCmdDescriptorStart(
          decryptString(645867443, 645872163, 47991318694578L.toInt()) + commandName,
          if (transparent) RdTrnspGroupId() else null,
          project.orCreateRdProjectId))
        // Runs inside the coroutine launched by withStartSession, after the accumulating session
        // is open. The change therefore lands in that session's current change scope.
        pushChange(session, start)
      }
    }
  }

  /**
   * Returns at once unless backend-first undo is supported. It also skips events while the undo
   * manager is handling a frontend request.
   */
  override fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean) {
    if ((this.project != project) || !isBackendFirstUndoSupported()) {
      return
    }

    if (undoManager().isFrontendRequestProcessing) {
      return
    }

    val textControlId = (editor as? TextEditor)?.editor?.textControlId

    // A non-text editor, or a text editor without a text control id, is ignored. A null editor
    // goes on with a null id.
    if (editor != null && textControlId == null) {
      return
    }
    val projectId = project.orCreateRdProjectId
    withStartSession(decryptString(-245582590, 245584561, 41987845871631L.toInt())) { session ->
      val start = RdCmdItem(RdPatchCmdDescriptorStart(
        "",
        RdUndoGroupId(textControlId, isUndo), projectId))
      // Start and finish are pushed back to back, so the undo descriptor carries no command name
      // and no nested updates.
      pushChange(session, start)

      val finish = RdCmdItem(RdPatchCmdDescriptorFinish(projectId))
      pushChange(session, finish)
    }

    // The block is empty and only closes sessions that currently exist. This ends the wait started
    // just above.
    withCloseSession(decryptString(-245582589, 245591924, 41987845871631L.toInt())) {}
  }

  override fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType) {
    if ((this.project != project) || isUndoRedoBackendFirstInProgress()) {
      return
    }

    // Only reaches remote sessions that already have an open session from commandStarted.
    withSession { session ->
      val refs = action.affectedDocuments?.mapNotNull { getFileId(session, it) }?.toList()
      // A null affectedDocuments list is passed on as null. A non-empty list where no document
      // resolves to a file id is dropped. For example, an action touching two documents, neither
      // of them bound, pushes nothing.
      if (refs != null && refs.isEmpty()) {
        return@withSession
      }
      val update = RdCmdItem(RdPatchUndoableActionUpdate(
        type.toString(),
        refs,
        action.isGlobal,
        project.orCreateRdProjectId))
      pushChange(session, update)
    }
  }

  override fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean) {
    if (this.project == project) {
      if (!isUndoRedoBackendFirstInProgress()) {
        val currentCommandName = CommandProcessor.getInstance().getCurrentCommandName()
        // The close label uses the processor's current command name, while the update text uses
        // the commandName argument.
        withCloseSession(decryptString(-95181705, -95189741, 56530454727033L.toInt()) + currentCommandName) { session ->
          val groupId = getGroupId(session, commandGroupId, isTransparent)
          val update = RdCmdItem(RdPatchCmdDescriptorUpdate(
            decryptString(228174765, -228180903, 13026407630506L.toInt()) + commandName,
            groupId, project.orCreateRdProjectId))
          pushChange(session, update)

          val finish = RdCmdItem(RdPatchCmdDescriptorFinish(project.orCreateRdProjectId))
          pushChange(session, finish)
        }
      }
    }
  }

  override fun commandMergerFlushed(project: Project?) {
  }

  private fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    return undoManager().getFileId(session, docRef)
  }

  /**
   * The branches are checked in order, so the transparent flag wins over any group id. The edit
   * and delete groups match only by identity. DocCommandGroupId maps to null before the String,
   * Int and Document checks are reached.
   */
  private fun getGroupId(session: ClientAppSession, commandGroupId: Any?, isTransparent: Boolean): RdCmdGroupId?{
    return when {
      isTransparent -> RdTrnspGroupId()
      commandGroupId === EditorActionUtil.EDIT_COMMAND_GROUP -> RdEdtGroupId()
      commandGroupId === EditorActionUtil.DELETE_COMMAND_GROUP -> RdDelGroupId()
      commandGroupId is DocCommandGroupId -> null
      commandGroupId is String -> RdStringGroupId(commandGroupId)
      commandGroupId is Int -> RdIntGroupId(commandGroupId)
      commandGroupId is Document -> getDocumentGroupId(session, commandGroupId)
      else -> null
    }
  }

  private fun getDocumentGroupId(session: ClientAppSession, document: Document): RdDocGroupId? {
    // Yields null when the document has no file or the file cannot be bound to the session.
    return FileDocumentManager.getInstance().getFile(document)?.bind(session)?.let { RdDocGroupId(it) }
  }

  /**
   * Runs for every remote session, whether or not an engine session is already open.
   */
  private fun withStartSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession(true) { session ->
      val operationDetails = decryptString(1187521778, 1187530512, 121267214076407L.toInt()) + name +
        decryptString(1187521779, 1187517912, 121267214076407L.toInt()) + session.clientId
      val patchEngineHost = BackendPatchEngineHost.getInstance(session)
      // UNDISPATCHED runs the coroutine immediately up to its first suspension. So the session is
      // open and the block has pushed its start item before launch returns to the caller.
      patchEngineHost.scope.launch(Dispatchers.EDT + ClientId.coroutineContext(), CoroutineStart.UNDISPATCHED) {
        val token = session.engine.openAccumulatingSession(true, operationDetails, session)
        block(session)
        val lifetimeDefinition = LifetimeDefinition()
        try {
          val lifetime = lifetimeDefinition.lifetime
          // Global markup is suppressed for this lifetime, which means until the accumulating
          // session completes.
          BackendMarkupSuppressors.getInstance(session).globalSuppressor.suppress(lifetime, operationDetails)
          token.session.awaitCompleted()
        }
        finally {
          // Terminating in finally ends the suppression even if the wait fails or is cancelled.
          lifetimeDefinition.terminate()
        }
      }
    }
  }

  private fun withCloseSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession { session ->
      block(session)
      // The session is closed after the block has pushed its items, so those items belong to the
      // closed session.
      session.engine.closeCurrentSession(decryptString(-1646343016, 1646342403, 93309810844035L.toInt()) + name +
        decryptString(-1646343015, -1646354010, 93309810844035L.toInt()) + session.clientId)
    }
  }

  /**
   * Visits only REMOTE client sessions. Without isStart, sessions whose engine has no current
   * session are skipped. The engine must be an RdPatchEngine, or the cast throws.
   */
  private fun withSession(isStart: Boolean = false, block: (ClientAppSession) -> Unit) {
    ClientSessionsUtil.forEachSession(application, ClientKind.REMOTE) { session ->
      if (isStart || (session.engine as RdPatchEngine).currentSession != null) {
        block(session)
      }
    }
  }

  private fun pushChange(session: ClientAppSession, step: RdPatchItem) {
    session.engine.currentChangeScope.pushChange(step)
  }

  /**
   * This returns false, so isUndoRedoBackendFirstInProgress is false and undoRedoPerformed returns
   * at its first check.
   */
  private fun isBackendFirstUndoSupported(): Boolean {
    return false
  }

  private fun undoManager(): BackendUndoManager {
    // Throws ClassCastException if the project's UndoManager is not a BackendUndoManager.
    return UndoManager.getInstance(project) as BackendUndoManager
  }

  private fun isUndoRedoBackendFirstInProgress(): Boolean {
    // The && short-circuits, so the undo manager is not looked up while backend-first undo is
    // unsupported.
    return isBackendFirstUndoSupported() && (undoManager().isUndoInProgress || undoManager().isRedoInProgress)
  }
}
