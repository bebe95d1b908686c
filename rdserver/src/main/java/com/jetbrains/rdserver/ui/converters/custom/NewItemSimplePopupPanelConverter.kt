/*
 * Turns a NewItemSimplePopupPanel Swing component into a BeControl model for the remote UI. It
 * walks the Swing children depth-first, converts each one, and flattens the resulting models so
 * that the first text box and the first tree grid can be found by type. Enter on the text box runs
 * the panel's applyAction. Up and down arrows, bound on the text box, move the grid's selection
 * with wraparound, and a double-click on the grid also runs applyAction. When there is no grid, or
 * the grid has fewer than two top-level rows, it falls back to the text box alone or to a label
 * built from a bundle message.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.withCustomShortcut
import com.jetbrains.rd.ui.bedsl.withDoubleClick
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

class NewItemSimplePopupPanelConverter : RdConverter<NewItemSimplePopupPanel> {
    /**
     * The result has one of four shapes: a label, the wrapped text box, the bare grid, or a
     * vertical grid holding the text box above the grid.
     */
    override fun convert(component: NewItemSimplePopupPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
        // The traversal visits only JComponent children, and each converted model is flattened to
        // its descendants. This makes the firstOrNull picks below depend on depth-first order.
        val children = TreeTraverse.descendantsDfs(component, ::childrenOf)
          .flatMap { convertChild(it, trackOptions, lifetime) }

        // critical components we have to take

        val nameField = children.filterIsInstance<BeTextBox>().firstOrNull()
        // If no text box is found, the safe calls skip this and the Enter binding, which leaves ui
        // null.
        nameField?.validationStyle?.set(ValidationStyle.InnerBorder)

        val optionsGrid = children.filterIsInstance<BeTreeGrid>().firstOrNull()

        // enter behavior
        val ui = nameField?.run {
            withCustomShortcut(lifetime, CommonShortcuts.ENTER, true) {
                component.applyAction.consume(null)
            }
        }

        // Without a grid there is no list to navigate, so only the text box, or a label when the
        // text box is missing too, is returned.
        if (optionsGrid == null) return ui ?: label(SplitBackendBundle.message(decryptString(-2122114815, -2122106032, 2122105500)))

        // This is the same as size <= 1: with zero or one top-level row, arrow navigation has
        // nothing to switch between.
        if (optionsGrid.fakeRoot.children.isEmpty() || optionsGrid.fakeRoot.children.size == 1) return ui ?: label(SplitBackendBundle.message(decryptString(-2122114815, -2122106032, 2122105500)))

        // With a grid but no text box, the grid is returned without key bindings or double-click
        // handling.
        if (ui == null) return optionsGrid

        // grid arrow up and down

        optionsGrid.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)

        // toList copies the grid lines once, during conversion, so the key handlers work on this
        // fixed list.
        val lines = optionsGrid.descendantsOfType(BeTreeGridLine::class.java).toList()

        ui.withCustomShortcut(lifetime, CommonShortcuts.getMoveUp(), true) {
            // The handler acts only on the first selected line and does nothing when no line is
            // selected.
            val index = lines.indexOfFirst { it.isSelected.value }
            if (index < 0) return@withCustomShortcut

            lines[index].isSelected.value = false
            // Wraps to the end: with 4 lines, index 0 moves to 3, and index 2 moves to 1.
            lines[if (index == 0) lines.size - 1 else index - 1].isSelected.value = true
        }
          .withCustomShortcut(lifetime, CommonShortcuts.getMoveDown(), true)  {
              val index = lines.indexOfFirst { it.isSelected.value }
              if (index < 0) return@withCustomShortcut

              lines[index].isSelected.value = false
              // Wraps to the start: with 4 lines, index 3 moves to 0, and index 1 moves to 2.
              lines[if (index == lines.size - 1) 0 else index + 1].isSelected.value = true
          }

        // double click

        val doubleClick = optionsGrid.withDoubleClick(lifetime, false) {
            component.applyAction.consume(null)
        }

        return verticalGrid {
            row { ui }
            row { doubleClick }
        }
    }

    /**
     * Non-JComponent AWT children, and everything under them, are left out of the traversal.
     */
    private fun childrenOf(component: JComponent): Sequence<JComponent> =
      component.components.filterIsInstance<JComponent>()
        .asSequence()

    private fun convertChild(child: JComponent, trackOptions: TrackOptions, lifetime: Lifetime) =
      child.toBeModel(trackOptions, lifetime).descendants()

    private companion object {
        // encrypted string table, decrypted lazily by decryptString
        private val encryptedStrings: Array<String?>
        // A cache that runs parallel to encryptedStrings. A slot is filled on the first
        // decryptString call for it.
        private val decryptedStrings: Array<String?>

        // start key of an entry, chosen by the entry's first char
        private val charKeys = intArrayOf(
          247, 14, 162, 99, 74, 38, 124, 178, 88, 225,
          117, 240, 16, 142, 15, 122, 203, 5, 206, 79,
          227, 8, 177, 76, 26, 232, 87, 150, 211, 42,
          126, 226, 141, 255, 83, 241, 75, 12, 25, 204,
          17, 248, 180, 136, 179, 11, 65, 37, 213, 246,
          35, 70, 201, 43, 90, 9, 233, 95, 67, 69,
          164, 109, 169, 46, 210, 196, 161, 139, 86, 222,
          92, 54, 44, 32, 223, 52, 194, 115, 199, 189,
          123, 156, 105, 94, 205, 176, 85, 187, 250, 212,
          39, 209, 118, 224, 22, 159, 68, 80, 47, 133,
          125, 237, 219, 191, 96, 63, 23, 130, 185, 181,
          13, 66, 4, 82, 55, 110, 153, 3, 160, 202,
          195, 154, 197, 31, 182, 106, 112, 61, 166, 29,
          84, 155, 245, 198, 48, 137, 216, 121, 114, 64,
          59, 190, 151, 7, 71, 157, 221, 254, 207, 236,
          220, 21, 19, 231, 214, 188, 252, 175, 81, 184,
          148, 244, 145, 41, 242, 173, 132, 30, 146, 251,
          200, 102, 215, 33, 34, 129, 174, 158, 60, 0,
          51, 193, 93, 183, 101, 165, 217, 18, 24, 6,
          113, 53, 127, 45, 36, 186, 134, 56, 98, 40,
          218, 89, 238, 62, 119, 192, 147, 170, 27, 229,
          49, 149, 120, 163, 78, 28, 167, 91, 230, 116,
          143, 234, 100, 10, 171, 107, 77, 2, 239, 50,
          144, 140, 104, 128, 249, 138, 73, 72, 168, 111,
          20, 103, 97, 228, 135, 1, 243, 152, 235, 58,
          131, 208, 57, 172, 253, 108
        )

        init {
            val table = arrayOfNulls<String>(11)
            var count = 0
            var source = ""
            var length = source.length
            var chunkLength = 9
            var xorBase = 9
            var index = -1
            var lastSource = false
            while (true) {
                index++
                val chars = source.substring(index, index + chunkLength).toCharArray()
                var pos = 0
                do {
                    val key = when (pos % 7) {
                        0 -> 14
                        1 -> 91
                        2 -> 54
                        3 -> 17
                        4 -> 93
                        5 -> 109
                        else -> 108
                    }
                    chars[pos] = (chars[pos].code xor (xorBase xor key)).toChar()
                    pos++
                } while (pos < chars.size)
                table[count++] = String(chars).intern()
                // each further entry is prefixed by its length
                index += chunkLength
                if (index < length) {
                    chunkLength = source[index].code
                    continue
                }
                if (lastSource) break
                // the second source is decoded with another XOR base
                source = ""
                length = source.length
                chunkLength = 2
                xorBase = 44
                index = -1
                lastSource = true
            }
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(11)
        }

        private fun decryptString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits are kept, and the resulting slot must fall within the table's
            // 11 entries.
            val slot = (id xor key xor 0xffffdb99.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The first stored char picks the starting offset that is subtracted from both
                // running keys.
                val charKey = charKeys[chars[0].code and 0xff]
                val mixed = seed xor key
                // Subtraction wraps into 0..255. For example, a low byte of 10 with a charKey of
                // 20 gives -10, which becomes 246.
                var evenKey = (mixed and 0xff) - charKey
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - charKey
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    // Even and odd positions use separate running keys. After each char is
                    // decoded, its key is rotated right by 3 within 8 bits and XORed with that
                    // decoded char, so each char depends on the previous one of the same parity.
                    // For example, key 1 rotates to 32.
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The interned string is cached, so later calls for the same slot return it
                // without decoding again.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }
}
