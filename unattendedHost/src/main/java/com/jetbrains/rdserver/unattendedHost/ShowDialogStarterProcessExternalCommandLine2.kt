/*
 * Handles a command-line request to open a named dialog on the host. invoke() compares the
 * requested name against strings resolved at run time and then does one of three things: it
 * forwards an action id to the starter, it opens the settings or plugin manager dialog for the
 * default project, or it reports an error. Each branch returns a CliResult, which is OK on success
 * or exit code 1 with the message on failure. The companion object resolves those strings through
 * decodeString and caches each result per slot, so repeated lookups reuse the same interned
 * string.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

internal class ShowDialogStarterProcessExternalCommandLine2(
    private val requestedDialog: String?,
    private val starter: ShowDialogStarter
) {
    /**
     * Builds the configurable groups for the default project (passing true) and opens the settings
     * dialog over them. OK is returned unconditionally once the call returns.
     */
    private suspend fun showSettings(): CliResult {
        val project = application.serviceAsync<ProjectManager>().getDefaultProject()
        val showSettingsUtil = ShowSettingsUtil.getInstance()
        showSettingsUtil.showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
        return CliResult.OK
    }

    /**
     * A fresh configurable is created on every call, and its UI resources are released in finally,
     * so they are freed even if editConfigurable throws.
     */
    private suspend fun showPluginManager(): CliResult {
        val project = application.serviceAsync<ProjectManager>().getDefaultProject()
        val pluginManagerModel = PluginManagerConfigurable()
        try {
            ShowSettingsUtil.getInstance().editConfigurable(project, pluginManagerModel)
        }
        finally {
            pluginManagerModel.disposeUIResources()
        }
        return CliResult.OK
    }

    /**
     * The message names the requested dialog, or a fallback text when it is null. The same message
     * is returned with exit code 1, so the caller receives it as well as the user.
     */
    private fun showError(): CliResult {
        val response = CodeWithMeUnattendedHostBundle.message(decode(-1350365438, -1350349407), (requestedDialog ?: decode(-1350365437, 1350364138)))
        Messages.showErrorDialog(response, CommonBundle.message(decode(-1350365440, 1350344495)))
        return CliResult(1, response)
    }

    suspend operator fun invoke(): CliResult {
        // A null request returns the error result before any name is compared. Names that match no
        // branch also end in showError.
        return when (requestedDialog ?: return showError()) {
            // The three action branches only delegate to starter.invokeAction and report OK
            // without checking any outcome from it.
            decode(-1350365428, -1350337768) -> {
                starter.invokeAction(decode(-1350365433, 1350355523))
                CliResult.OK
            }
            decode(-1350365427, 1350357378) -> {
                starter.invokeAction(decode(-1350365436, 1350364986))
                CliResult.OK
            }
            decode(-1350365430, -1350360745) -> {
                starter.invokeAction(decode(-1350365435, 1350365998))
                CliResult.OK
            }
            decode(-1350365425, -1350343548) -> {
                showPluginManager()
            }
            decode(-1350365426, 1350339883) -> {
                showSettings()
            }
            else -> {
                showError()
            }
        }
    }

    private companion object {
        /**
         * Every call site passes the seed truncated to Int as keyB, so only index and keyA differ
         * between lookups.
         */
        private fun decode(index: Int, keyA: Int): String = decodeString(index, keyA, seed.toInt())

        private const val seed = 86580895378015L

        private val keys = intArrayOf(
            0x70, 0x7D, 0x78, 0xA, 0x33, 0x53, 0x72,
        )

        // initial key offsets, selected by the first character of an encoded string
        private val offsets = intArrayOf(
            149, 138, 135, 131, 62, 147, 163, 247, 235, 54,
            94, 4, 123, 164, 16, 223, 60, 238, 108, 104,
            239, 68, 194, 214, 22, 69, 255, 55, 157, 240,
            80, 228, 212, 229, 152, 237, 37, 67, 141, 242,
            243, 217, 63, 245, 156, 57, 200, 15, 244, 226,
            107, 95, 36, 205, 195, 6, 211, 49, 73, 101,
            40, 59, 159, 230, 253, 183, 65, 136, 20, 28,
            227, 168, 92, 249, 48, 167, 82, 165, 143, 19,
            203, 97, 21, 234, 66, 31, 24, 169, 25, 250,
            182, 2, 232, 71, 231, 191, 196, 75, 192, 248,
            179, 199, 9, 29, 121, 13, 23, 11, 91, 61,
            56, 176, 197, 115, 221, 78, 175, 106, 180, 236,
            111, 39, 128, 204, 18, 88, 213, 72, 70, 130,
            193, 53, 43, 103, 98, 178, 161, 218, 209, 210,
            85, 162, 79, 113, 151, 146, 89, 184, 172, 246,
            3, 120, 170, 110, 198, 27, 132, 134, 102, 129,
            118, 58, 44, 99, 154, 127, 30, 220, 158, 32,
            42, 174, 50, 5, 17, 51, 117, 90, 215, 160,
            96, 124, 185, 45, 86, 126, 125, 133, 41, 38,
            52, 12, 34, 1, 46, 189, 83, 112, 8, 140,
            137, 119, 177, 222, 224, 145, 219, 190, 47, 116,
            100, 254, 208, 0, 207, 216, 251, 153, 14, 201,
            10, 74, 142, 188, 64, 26, 148, 144, 150, 155,
            241, 202, 77, 93, 225, 35, 76, 7, 206, 171,
            173, 181, 81, 166, 122, 33, 109, 105, 187, 252,
            139, 114, 186, 84, 233, 87,
        )

        /**
         * Holds entries after the first layer is removed; decodeString only reads it, by slot.
         */
        private val encodedStrings: Array<String?>
        /**
         * A per-slot cache where null means the entry has not been resolved yet.
         */
        private val decodedStrings: Array<String?>

        // Splits two length-prefixed blocks into entries and removes their first encryption layer
        init {
            // Both tables hold 17 entries, so any slot computed in decodeString must fall in
            // 0..16.
            val table = arrayOfNulls<String>(17)
            var count = 0

            var blob = ""
            var pos = -1
            var blobLength = blob.length
            var length = 8
            var key = 42
            var secondBlock = false
            while (true) {
                val chunk = blob.substring(++pos, pos + length)
                val buf = chunk.toCharArray()
                var i = 0
                do {
                    // Each char is XORed with the block key combined with an entry of keys chosen
                    // by position modulo its size.
                    buf[i] = (buf[i].code xor (key xor keys[i % keys.size])).toChar()
                    i++
                } while (i < buf.size)
                table[count++] = String(buf).intern()
                // After an entry is read, the char at pos gives the length of the next entry.
                pos += length
                if (pos < blobLength) {
                    length = blob[pos].code
                    continue
                }
                // The loop ends only when the second block is exhausted; after the first block,
                // the block state is reset to start the second.
                if (secondBlock) break
                blob = ""
                pos = -1
                blobLength = blob.length
                length = 2
                key = 33
                secondBlock = true
            }
            encodedStrings = table
            decodedStrings = arrayOfNulls(17)
        }

        private fun decodeString(
            index: Int, keyA: Int, keyB: Int,
        ): String {
            var slot = 0xffff
            // The slot is index XOR keyB XOR a fixed constant, masked to 16 bits.
            slot = (index xor keyB xor 0x6551) and slot
            if (decodedStrings[slot] == null) {
                val buf = encodedStrings[slot]!!.toCharArray()
                val offset = offsets[buf[0].code and 0xFF]
                // Kotlin infix calls evaluate left to right, so this is the low byte of keyA XOR
                // keyB, while key2 takes the next byte. For example, with XOR 0x1234 and offset
                // 0x40, key becomes 0x34-0x40+256=244 and key2 becomes 0x12-0x40+256=210.
                var key = keyA xor keyB and 255
                key -= offset
                if (key < 0) {
                    key += 256
                }
                var key2 = (keyA xor keyB) and 65535
                key2 = key2 ushr 8
                key2 -= offset
                if (key2 < 0) {
                    key2 += 256
                }
                // Even positions use key and odd positions use key2. After each char, its key is
                // rotated left by 5 within 8 bits and XORed with the char just produced, so each
                // output depends on the earlier chars of the same parity.
                for (i in buf.indices) {
                    if (i % 2 == 0) {
                        buf[i] = (buf[i].code xor key).toChar()
                        key = key shl 5 or (key ushr 3)
                        key = key xor buf[i].code
                        key = key and 255
                    }
                    else {
                        buf[i] = (buf[i].code xor key2).toChar()
                        key2 = (key2 shl 5 or (key2 ushr 3))
                        key2 = key2 xor buf[i].code
                        key2 = key2 and 255
                    }
                }
                // The result is interned and cached, so later calls for this slot skip the loop.
                decodedStrings[slot] = String(buf).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
