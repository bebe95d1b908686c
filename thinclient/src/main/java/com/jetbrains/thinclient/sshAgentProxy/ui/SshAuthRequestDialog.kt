/*
 * Builds a dialog that asks the user how to answer an SSH authentication request from another
 * process. It shows that process's pid and executable and lets the user choose local-agent
 * forwarding or a specific key file, plus an access type. The init block builds a Kotlin UI DSL
 * panel through createAuthRequestPanel and wraps it with a scrollable text area that a link shows
 * and hides. It then installs the cancel and OK actions and the title. Edits stay in the
 * components until applyChangesToState writes them into the AuthDialogState through the DSL
 * bindings, and every visible text is a bundle message whose key comes from decryptString.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Property initializers and init blocks run in textual order, so commandLineVisible exists before
 * init calls createAuthRequestPanel, whose link and scroll pane read and observe it; dialogPanel
 * has no initializer and is assigned in init.
 */
internal class SshAuthRequestDialog(
  private val coroutineScope: CoroutineScope,
  private val authDialogState: AuthDialogState,
  requesterProcess: SshRequesterProcessInfo,
) : DialogBuilder() {
  /**
   * Shared toggle for the command-line area: the link flips it, and two afterChange listeners
   * react, one relabelling the link and one showing or hiding the scroll pane.
   */
  private val commandLineVisible = AtomicProperty(false)
  /**
   * Only this DSL panel carries the bindings, so it is kept apart from the wrapper shown in the
   * dialog and is the one applyChangesToState applies.
   */
  private val dialogPanel: DialogPanel

  /**
   * Returns the BorderLayout wrapper the dialog displays paired with the DSL panel whose apply()
   * writes the bound values back.
   */
  private fun createAuthRequestPanel(
    authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo,
  ): Pair<JPanel, DialogPanel> {
    val mainPanel = panel {
      row {
        label(PlatformFrontendSplitBundle.message(
          decryptString(383772960 - 5806, -383772960 - -16646, 140573895826781L.toInt())))
      }
      panel {
        // tighter rows for the requester process details
        val spacingConfiguration = object : IntelliJSpacingConfiguration() {
          override val verticalComponentGap: Int = 0
        }
        customizeSpacingConfiguration(spacingConfiguration) {
          row {
            comment(PlatformFrontendSplitBundle.message(
              decryptString(653646090 - (-16305).toChar().code, -653646090 - -(-11477).toChar().code,
                            42085730932616L.toInt()))).gap(RightGap.SMALL)
            label(requesterProcess.pid.toString())
          }
          row {
            comment(PlatformFrontendSplitBundle.message(
              decryptString(992199900 - 28046, -992199900 - -30399, 113691087116410L.toInt()))).gap(RightGap.SMALL)
            label(requesterProcess.executable.toString())
          }
        }
      }
      // The group is bound below to connectionParams.forwardingType; each radio button carries the
      // ForwardingType value it stands for, so selecting one sets that value on apply.
      buttonsGroup("") {
        row {
          radioButton(
            PlatformFrontendSplitBundle.message(
              decryptString(934398030 + (-31812).toChar().code, -934398030 - 23000, 71450141492028L.toInt())),
            ForwardingType.LocalAgent,
          ).gap(RightGap.SMALL)
          icon(AllIcons.General.ContextHelp).applyToComponent {
            toolTipText = PlatformFrontendSplitBundle.message(
              decryptString(-1853198730 + -(-15159).toChar().code, -1853198730 - 31843, 136513093789332L.toInt()))
          }
        }

        row {
          val keyPathRadioButton = radioButton(
            PlatformFrontendSplitBundle.message(
              decryptString(1782420930 - (-12475).toChar().code, -1782420930 - -(-23600).toChar().code,
                            84647728056647L.toInt())),
            ForwardingType.SpecifiedKey,
          ).gap(RightGap.SMALL)

          // Typing in the key field selects the SpecifiedKey radio button through onChanged, so
          // entering a path also switches the forwarding choice.
          val keyTextField = textFieldWithBrowseButton(
            PlatformFrontendSplitBundle.message(
              decryptString(1782420930 - (-12474).toChar().code, 1782420930 - (-7117).toChar().code,
                            84647728056647L.toInt()))
          )
            .align(AlignX.FILL)
            .onChanged { keyPathRadioButton.selected(true) }
            .validationOnApply {
              // Validation yields null, so the field passes, unless the state's forwardingType is
              // SpecifiedKey; only then is the path checked against the file system.
              if (authDialogState.connectionParams.forwardingType == ForwardingType.SpecifiedKey)
                validateKeyPathInput(it.text, authDialogState.connectionParams.autodetectedKeyPath)
              else
                null
            }
            .bindText(authDialogState.connectionParams::specifiedKeyPath)

          // The autodetected path is read on the IO dispatcher and the Swing placeholder is set
          // back on the EDT; if the path is null the coroutine returns early and no hint is set.
          coroutineScope.launch(Dispatchers.IO) {
            // offer the autodetected key as a hint while the field is empty
            val autodetectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath ?: return@launch
            withContext(Dispatchers.EDT) {
              (keyTextField.component.textField as? JBTextField)?.emptyText?.setText(autodetectedKeyPath)
            }
          }
        }
      }
        .bind(authDialogState.connectionParams::forwardingType)

      row(PlatformFrontendSplitBundle.message(
        decryptString(-150337290 - -28639, 150337290 - 1573, 116776016132088L.toInt()))) {
        // Every ProvideAccessType entry is offered, and toNullableProperty adapts the non-null
        // state field because bindItem expects a nullable property.
        comboBox(ProvideAccessType.entries)
          .align(AlignX.FILL)
          .bindItem(authDialogState::provideAccessType.toNullableProperty())
      }.topGap(TopGap.SMALL)

      // A local function, so the link's initial text and its listener both derive the label from
      // the current toggle value.
      fun getLinkText(): @Nls String = when (commandLineVisible.get()) {
        true -> PlatformFrontendSplitBundle.message(
          decryptString(488628960 - (-20165).toChar().code, 488628960 - (-30384).toChar().code,
                        96077929840293L.toInt()))
        false -> PlatformFrontendSplitBundle.message(
          decryptString(488628960 - (-20164).toChar().code, -488628960 - -(-28175).toChar().code,
                        96077929840293L.toInt()))
      }

      row {
        // Clicking only flips the toggle; the afterChange listener installed below then replaces
        // the link's own text.
        link(getLinkText()) {
          commandLineVisible.set(!commandLineVisible.get())
        }.applyToComponent {
          commandLineVisible.afterChange { text = getLinkText() }
        }
      }
    }

    val wrapperPanel = JPanel(BorderLayout())
    // The DSL panel and the scroll pane go into the BorderLayout under two constraint strings
    // supplied by decryptString.
    wrapperPanel.add(mainPanel, decryptString(32505360 - 4363, -32505360 - -15660, 12378063249955L.toInt()))
    // Without a process tree the area shows fullCommandLine with word wrapping and no horizontal
    // scroll bar; with a tree the lines stay unwrapped and a horizontal bar appears as needed.
    val wrap = requesterProcess.processTree == null
    val area = JTextArea(requesterProcess.processTree ?: requesterProcess.fullCommandLine)
    area.lineWrap = wrap
    area.wrapStyleWord = wrap
    // Five rows fix the area's preferred height, and it is read-only because it only displays
    // process details.
    area.rows = 5
    area.isEditable = false

    val scroll = ScrollPaneFactory.createScrollPane(area, true).apply {
      // Starts hidden, because commandLineVisible is false when the dialog is built.
      isVisible = commandLineVisible.get()
      commandLineVisible.afterChange { visible ->
        // resize the dialog only while it is on screen
        val window = SwingUtilities.windowForComponent(this)
        // While the window is not showing, this listener changes nothing. Once it shows, the
        // height is reset to the preferred height and the width is kept, so the dialog grows or
        // shrinks with the area.
        if (window != null && window.isShowing) {
          isVisible = visible
          revalidate()
          window.revalidate()
          window.setSize(window.width, window.preferredSize.height)
        }
      }
      horizontalScrollBarPolicy = if (wrap) ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER else ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    }

    wrapperPanel.add(scroll, decryptString(32505360 - 4357, 32505360 - 25449, 12378063249955L.toInt()))
    // A width of 450 keeps the dialog from collapsing below that; -1 leaves the height to the
    // layout.
    wrapperPanel.minimumSize = Dimension(450, -1)
    return Pair(wrapperPanel, mainPanel)
  }

  /**
   * Calls apply() on the DSL panel, which copies forwardingType, specifiedKeyPath and
   * provideAccessType from the components into authDialogState; before this call the state holds
   * its earlier values.
   */
  fun applyChangesToState() {
    dialogPanel.apply()
  }

  /**
   * Accepts an empty field when an autodetected path exists on disk, or a non-empty path that
   * exists. For example, an empty field with a null autodetected path, or a typed path that does
   * not exist, returns the error ValidationInfo.
   */
  private fun validateKeyPathInput(text: String, autoDetectedKeyPath: String?): ValidationInfo? {
    // an empty field falls back to the autodetected key
    if (text.isEmpty() && autoDetectedKeyPath != null && Path.of(autoDetectedKeyPath).exists()) return null
    if (text.isNotEmpty() && Path.of(text).exists()) return null
    return ValidationInfo(PlatformFrontendSplitBundle.message(
      decryptString(-1920044430 + -(-428).toChar().code, 1920175500 - (-19375).toChar().code,
                    54702623603509L.toInt())))
  }

  /**
   * Builds the panels, keeps the DSL panel for applyChangesToState, shows the wrapper as the
   * center panel and adds the cancel action, then the OK action, then the title.
   */
  init {
    val (mainPanel, dialogPanel) = createAuthRequestPanel(authDialogState, requesterProcess)
    this.dialogPanel = dialogPanel

    setCenterPanel(mainPanel)
    addCancelAction().setText(PlatformFrontendSplitBundle.message(
      decryptString(1489741620 + (-8698).toChar().code, 1489872690 - (-6472).toChar().code, 124518202034713L.toInt())))
    addOkAction().setText(PlatformFrontendSplitBundle.message(
      decryptString(1489741620 + (-8695).toChar().code, -1489872690 - -(-19764).toChar().code, 124518202034713L.toInt())))
    setTitle(PlatformFrontendSplitBundle.message(
      decryptString(1489741620 + (-8696).toChar().code, 1489741620 + (-4423).toChar().code, 124518202034713L.toInt())))
  }

  /**
   * The string table and its cache belong to the companion, so each dialog instance shares one
   * decoded copy; both arrays have 35 slots.
   */
  companion object {
    // encoded string table and the cache of decoded entries
    private val encodedStrings: Array<String?>
    private val decodedStrings = arrayOfNulls<String>(35)

    init {
      // each blob holds length-prefixed entries masked with the blob key and the character position
      val strings = arrayOfNulls<String>(35)
      // The count runs on across both blobs, so entries from the second blob fill the slots after
      // those of the first.
      var count = 0
      // The first entry's length comes from the triple. Each later length is the raw, unmasked
      // char code just before that entry, which is why start is advanced by one after reading it.
      for ((blob, firstLength, key) in arrayOf(Triple("", 14, 29), Triple("", 57, 85))) {
        var length = firstLength
        var start = 0
        while (true) {
          val chars = blob.substring(start, start + length).toCharArray()
          for (position in chars.indices) {
            // The mask is chosen by position modulo 7 and combined with the blob key. For example,
            // position 9 gives 9 % 7 = 2, so mask 15, and with key 29 the char is xored with 29
            // xor 15 = 18.
            val mask = when (position % 7) { 0 -> 76; 1 -> 103; 2 -> 15; 3 -> 39; 4 -> 77; 5 -> 99; else -> 10 }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= blob.length) break
          length = blob[start].code
          start++
        }
      }
      encodedStrings = strings
    }

    private fun decryptString(id: Int, salt: Int, seed: Int): String {
      // The slot is the low 16 bits of id xor seed xor a fixed constant; callers must pass
      // arguments that land on a filled slot within 0..34, or the array access or the !! fails.
      val index = (id xor seed xor 0xffffcf20.toInt()) and 0xffff
      // Each slot is decoded once, on first request; later calls return the cached interned
      // string.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The offset is looked up from the low byte of the first encoded char, read before the
        // loop changes that char.
        val offset = when (chars[0].code and 0xff) {
          0 -> 49; 1 -> 52; 2 -> 166; 3 -> 228; 4 -> 61; 5 -> 55; 6 -> 231; 7 -> 127
          8 -> 243; 9 -> 120; 10 -> 89; 11 -> 30; 12 -> 214; 13 -> 167; 14 -> 211; 15 -> 26
          16 -> 237; 17 -> 98; 18 -> 141; 19 -> 83; 20 -> 236; 21 -> 202; 22 -> 85; 23 -> 41
          24 -> 208; 25 -> 192; 26 -> 81; 27 -> 118; 28 -> 7; 29 -> 100; 30 -> 255; 31 -> 69
          32 -> 86; 33 -> 247; 34 -> 99; 35 -> 246; 36 -> 159; 37 -> 150; 38 -> 38; 39 -> 140
          40 -> 169; 41 -> 48; 42 -> 36; 43 -> 225; 44 -> 224; 45 -> 199; 46 -> 37; 47 -> 193
          48 -> 13; 49 -> 178; 50 -> 223; 51 -> 109; 52 -> 96; 53 -> 162; 54 -> 158; 55 -> 47
          56 -> 133; 57 -> 143; 58 -> 79; 59 -> 175; 60 -> 191; 61 -> 39; 62 -> 58; 63 -> 242
          64 -> 219; 65 -> 32; 66 -> 197; 67 -> 173; 68 -> 57; 69 -> 112; 70 -> 168; 71 -> 189
          72 -> 29; 73 -> 164; 74 -> 93; 75 -> 115; 76 -> 68; 77 -> 94; 78 -> 80; 79 -> 174
          80 -> 254; 81 -> 203; 82 -> 198; 83 -> 91; 84 -> 108; 85 -> 71; 86 -> 74; 87 -> 34
          88 -> 183; 89 -> 40; 90 -> 92; 91 -> 114; 92 -> 252; 93 -> 251; 94 -> 155; 95 -> 33
          96 -> 62; 97 -> 125; 98 -> 110; 99 -> 248; 100 -> 207; 101 -> 6; 102 -> 239; 103 -> 200
          104 -> 102; 105 -> 90; 106 -> 244; 107 -> 146; 108 -> 75; 109 -> 134; 110 -> 186; 111 -> 111
          112 -> 148; 113 -> 152; 114 -> 18; 115 -> 137; 116 -> 190; 117 -> 9; 118 -> 206; 119 -> 154
          120 -> 42; 121 -> 230; 122 -> 65; 123 -> 234; 124 -> 151; 125 -> 121; 126 -> 3; 127 -> 56
          128 -> 218; 129 -> 117; 130 -> 172; 131 -> 126; 132 -> 107; 133 -> 77; 134 -> 233; 135 -> 177
          136 -> 67; 137 -> 95; 138 -> 240; 139 -> 106; 140 -> 78; 141 -> 149; 142 -> 97; 143 -> 44
          144 -> 170; 145 -> 253; 146 -> 4; 147 -> 163; 148 -> 128; 149 -> 51; 150 -> 113; 151 -> 181
          152 -> 87; 153 -> 19; 154 -> 139; 155 -> 204; 156 -> 35; 157 -> 24; 158 -> 226; 159 -> 222
          160 -> 144; 161 -> 156; 162 -> 43; 163 -> 122; 164 -> 28; 165 -> 60; 166 -> 131; 167 -> 129
          168 -> 22; 169 -> 241; 170 -> 215; 171 -> 188; 172 -> 216; 173 -> 53; 174 -> 185; 175 -> 16
          176 -> 161; 177 -> 84; 178 -> 160; 179 -> 232; 180 -> 132; 181 -> 116; 182 -> 227; 183 -> 212
          184 -> 103; 185 -> 135; 186 -> 88; 187 -> 136; 188 -> 10; 189 -> 82; 190 -> 235; 191 -> 50
          192 -> 221; 193 -> 238; 194 -> 119; 195 -> 70; 196 -> 201; 197 -> 59; 198 -> 229; 199 -> 25
          200 -> 104; 201 -> 205; 202 -> 14; 203 -> 153; 204 -> 165; 205 -> 184; 206 -> 46; 207 -> 23
          208 -> 5; 209 -> 2; 210 -> 11; 211 -> 17; 212 -> 210; 213 -> 182; 214 -> 101; 215 -> 187
          216 -> 20; 217 -> 217; 218 -> 213; 219 -> 105; 220 -> 245; 221 -> 27; 222 -> 12; 223 -> 72
          224 -> 76; 225 -> 250; 226 -> 147; 227 -> 130; 228 -> 63; 229 -> 180; 230 -> 138; 231 -> 176
          232 -> 196; 233 -> 15; 234 -> 124; 235 -> 195; 236 -> 249; 237 -> 31; 238 -> 123; 239 -> 171
          240 -> 66; 241 -> 220; 242 -> 142; 243 -> 157; 244 -> 209; 245 -> 64; 246 -> 54; 247 -> 73
          248 -> 194; 249 -> 21; 250 -> 45; 251 -> 179; 252 -> 0; 253 -> 1; 254 -> 145
          else -> 8
        }
        val mixed = salt xor seed
        // The even and odd keys start from the low and high bytes of salt xor seed minus the
        // offset, wrapped into 0..255. For example, a low byte of 10 with offset 20 gives -10,
        // which becomes 246.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // After each char, its key is rotated right three bits within eight bits and xored
            // with the decoded char. For example, key 1 rotates to 32 before that xor, so each
            // output char affects the next key on its side.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
