/*
 * Runs mod commands through the platform executor, but when the acting client is a guest it can
 * swap a command it rejects for a prepared error command before passing it on. Interactive and
 * batch execution each check a flag on AltEnterMenu, the guest status of the client and a per-mode
 * list of accepted command types, and they recurse into composite commands. The companion object
 * fills a table of masked strings during class initialization, and decrypt decodes and caches
 * entries on demand. Both the error message key and the registry key come from decrypt, and class
 * initialization finishes before any instance field is built.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

internal class RemoteModCommandExecutor : ModCommandExecutorImpl()  {
  /**
   * Built once, when the executor is constructed, so the bundle lookup is not repeated on every
   * rejection.
   */
  private val commandIsNotAvailable = run {
    val message =
      SplitBackendBundle.message(decrypt(1445046750 + 37953, -1445046750 - 28151, 76333008653215L.toInt()))
    ModCommand.error(message)
  }

  /**
   * A getter with no backing field, so the registry is read on each call and a changed value
   * applies without a new executor.
   */
  private val canShowDialog: Boolean
    get() = Registry.`is`(decrypt(1570218600 - 30184, 1570218600 - 18477, 70315634366722L.toInt()))

  /**
   * The command is replaced only when all three conditions hold. The editor lets the guest check
   * use the client that owns that editor, not the current one. For example, a composite that holds
   * one ModUpdateSystemOptions is replaced as a whole by the error command.
   */
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    if (AltEnterMenu.isEnabled && isGuest(editor) && !isAvailableForInteractive(command)) {
      super.executeInteractively(context, commandIsNotAvailable, editor)
    } else {
      super.executeInteractively(context, command, editor)
    }
  }

  private fun isAvailableForInteractive(command: ModCommand): Boolean {
    if (!AltEnterMenu.isEnabled) return command is ModCompositeCommand

    // A when expression with no else branch must name every ModCommand subtype, so adding a
    // subtype forces a choice here. A composite with no children passes, because all over an empty
    // sequence is true. ModUpdateSystemOptions never passes.
    return when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForInteractive(it) }
      is ModUpdateSystemOptions -> false
      is ModShowConflicts, is ModEditOptions -> canShowDialog

      is ModChooseAction, is ModCopyToClipboard, is ModOpenUrl,
      is ModCreateFile, is ModDeleteFile, is ModMoveFile,
      is ModDisplayMessage, is ModHighlight, is ModNavigate,
      is ModNothing, is ModStartRename, is ModStartTemplate,
      is ModUpdateFileText, is ModUpdateReferences -> true
    }
  }

  /**
   * Uses isGuard rather than isEnabled, and passes no editor, so the guest check falls back to
   * ClientId.current.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    if (!AltEnterMenu.isGuard && isGuest() && !isAvailableForBatch(command)) {
      return super.executeInBatch(context, commandIsNotAvailable)
    } else {
      return super.executeInBatch(context, command)
    }
  }

  /**
   * Unlike the interactive list, ModShowConflicts and ModEditOptions pass here without the
   * registry check.
   */
  private fun isAvailableForBatch(command: ModCommand): Boolean {
    if (AltEnterMenu.isGuard) return command is ModCompositeCommand

    return when (command) {
      is ModCompositeCommand -> command.commands().all { isAvailableForBatch(it) }
      is ModUpdateSystemOptions -> false
      is ModShowConflicts, is ModChooseAction, is ModCopyToClipboard, is ModOpenUrl,
      is ModCreateFile, is ModDeleteFile, is ModMoveFile,
      is ModDisplayMessage, is ModHighlight, is ModNavigate,
      is ModNothing, is ModStartRename, is ModStartTemplate,
      is ModUpdateFileText, is ModEditOptions, is ModUpdateReferences -> true
    }
  }

  /**
   * If there is no editor, or the editor has no client id, the current client is used. A client
   * with no app session counts as not a guest.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    if (AltEnterMenu.isGuard) return false
    val clientId = if (editor == null) null else ClientEditorManager.getClientId(editor)
    val session = ClientSessionsManager.getAppSession(clientId ?: ClientId.current)
    if (session == null) return false

    return session.isGuest
  }

  companion object {
    // Lookup table selecting the starting key of each encoded string from its first character
    private val KEY_TABLE = intArrayOf(
      204, 236, 245, 139, 179, 9, 8, 229, 70, 24, 65, 182, 141, 248, 198, 49,
      158, 192, 211, 66, 57, 115, 42, 249, 107, 50, 163, 232, 96, 31, 118, 172,
      217, 184, 112, 123, 213, 23, 44, 53, 225, 233, 181, 43, 187, 30, 173, 40,
      151, 132, 194, 35, 147, 243, 121, 136, 33, 208, 59, 75, 185, 165, 100, 189,
      246, 137, 99, 27, 88, 252, 205, 176, 86, 61, 97, 168, 78, 190, 171, 47,
      214, 128, 45, 148, 105, 220, 206, 10, 17, 32, 0, 82, 80, 48, 135, 111,
      242, 77, 174, 5, 73, 71, 153, 15, 2, 162, 202, 150, 102, 122, 52, 157,
      81, 230, 155, 231, 116, 46, 210, 69, 83, 7, 4, 142, 188, 19, 146, 221,
      149, 175, 250, 244, 95, 94, 159, 156, 239, 60, 253, 26, 114, 219, 12, 195,
      152, 106, 108, 170, 180, 28, 200, 91, 209, 84, 193, 199, 144, 113, 54, 207,
      74, 79, 98, 254, 240, 140, 29, 164, 183, 178, 63, 167, 87, 251, 212, 197,
      13, 129, 201, 241, 196, 161, 34, 11, 227, 125, 38, 20, 143, 216, 101, 224,
      191, 223, 72, 127, 22, 215, 1, 6, 234, 64, 104, 85, 131, 21, 14, 51,
      37, 89, 235, 134, 103, 154, 92, 110, 25, 226, 222, 62, 237, 3, 177, 76,
      166, 203, 145, 160, 58, 255, 56, 18, 109, 36, 218, 93, 119, 130, 55, 169,
      133, 124, 68, 41, 228, 120, 138, 186, 67, 39, 16, 247, 126, 90, 117, 238,
    )

    /**
     * Both arrays have the same index space. The first holds masked entries and the second caches
     * decoded results in matching slots.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(11)
      // The second call appends after the first, because its start index is the count the first
      // call returns.
      val count = unpack("", 26, 89, strings, 0)
      unpack("", 19, 94, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(11)
    }

    // Splits packed data into chunks, each followed by a character giving the next chunk's length,
    // and unmasks every chunk with the given key
    private fun unpack(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
      // The mask repeats every seven characters and is combined with the key. Character 8, for
      // example, is XORed with key xor 122.
      val mask = intArrayOf(101, 122, 51, 46, 110, 97, 125)
      var count = start
      var index = 0
      var chunkLength = firstLength
      while (true) {
        val chars = data.substring(index, index + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
        }
        out[count++] = String(chars).intern()
        index += chunkLength
        // The character after each chunk is read as the length of the next chunk, by its code. The
        // loop stops once the index reaches the end of the data.
        if (index >= data.length) return count
        chunkLength = data[index].code
        index++
      }
    }

    // Decodes and caches the string selected by the given arguments
    private fun decrypt(id: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of id xor salt xor the constant become the slot index. A cached slot
      // returns at once.
      val index = (id xor salt xor 0xffffb580.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first character's low byte selects the offset from KEY_TABLE, and that offset lowers
      // both starting keys.
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Even and odd positions use separate keys, taken from the low and second bytes of seed xor
      // salt. Each key wraps into 0..255. For example, a low byte of 10 with offset 30 gives -20,
      // which becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by three bits within one byte and then mixed with the decoded
          // character, so each character depends on the earlier ones of the same parity. For
          // example, a key of 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The result is interned and stored, so later calls for the same slot return the same
      // instance without decoding again.
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
