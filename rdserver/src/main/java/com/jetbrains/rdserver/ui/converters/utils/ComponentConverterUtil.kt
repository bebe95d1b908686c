/*
 * Helpers that turn Swing component state into backend UI model controls: visibility, enabled and
 * focus flags, tooltips, margins from insets and borders, size constraints, and text with
 * mnemonics. They also send synthetic mouse clicks and decide whether a component sits in a
 * modal-like window. Border and size conversion depend on the BeConversionContext the caller
 * passes in. Some string constants come from decryptString, which decodes entries lazily from
 * encodedStrings and caches them in decodedStrings.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.MethodLookup
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext

import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException

import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource

import org.jetbrains.annotations.Nls

internal object ComponentConverterUtil {
  /**
   * Copies visibility, enabled, focusable and tooltip from the Swing component. A hidden component
   * maps to invisibleState, so callers can choose a ControlVisibility other than Hidden.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility {
    if (!isVisible) return invisibleState
    else return ControlVisibility.Visible
  }

  /**
   * Only all four sides being exactly zero counts as empty; negative insets are not empty.
   */
  fun Insets.isEmpty(): Boolean {
    return left == 0 && top == 0 && right == 0 && bottom == 0
  }

  /**
   * Zero insets return the same control unchanged. JBInsets values go through BeUtil.descale
   * before becoming a margin, while plain Insets are used as they are.
   */
  fun BeControl.withMargin(insets: Insets): BeControl {
    if (insets.isEmpty()) return this

    val margin = if (insets is JBInsets) {
      BeMarginsBuilder.margin(
        BeUtil.descale(insets.left),
        BeUtil.descale(insets.top),
        BeUtil.descale(insets.right),
        BeUtil.descale(insets.bottom)
      )
    } else {
      BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
    }

    return this.withMargin(margin)
  }

  /**
   * Unlike withMargin(Insets), this maps the values directly with no descaling.
   */
  fun Insets.toBeMargin(): BeMargin = BeMarginsBuilder.margin(left, top, right, bottom)

  fun String.toBeLabel(): BeLabel {
    val label = BeLabel(false)
    label.text.set(this)
    return label
  }

  /**
   * A JTree keeps its border unless it is converted inside a scroll pane. Invisible components in
   * a tree grid also skip border conversion.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
    if (this is ActionToolbar) return true
    if (this is EditorComponentImpl) return true
    if (this is JTree) return conversionContext === BeConversionContext.SCROLL_PANE
    if (!isVisible && conversionContext === BeConversionContext.TREE_GRID) return true

    return false
  }

  /**
   * Titled borders become a BeTitledBorder that carries the title, the left inside inset and the
   * outside insets as a margin. Any other border, apart from the two status bar widget names,
   * becomes a margin through withMargin, so all-zero insets add nothing.
   */
  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) return this

    val border = component.border ?: return this
    if (border is IdeaTitledBorder) {
      return withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
    }
    if (border is NamedBorder) {
      // Status bar widget borders are not converted
      val name = border.name
      if (name == JBUI.CurrentTheme.StatusBar.Widget.borderName() ||
          name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()) {
        return this
      }
    }

    val borderInsets = border.getBorderInsets(component)
    return withMargin(borderInsets)
  }

  /**
   * Size constraints are converted only in popup and tree grid contexts.
   */
  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean {
    return when(this) {
      BeConversionContext.POPUP -> true
      BeConversionContext.TREE_GRID -> true
      else -> false
    }
  }

  /**
   * Only sizes set explicitly on the component are applied, and only when both sides are positive.
   * For example, a preferred size of 300x0 is skipped. Preferred, maximum and minimum sizes are
   * applied in that order, each wrapping the result of the previous step.
   */
  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    fun Dimension.isNotEmpty() = width > 0 && height > 0

    var control = this

    if (!conversionContext.shouldConvertSizeConstraints()) return control

    if (component.isPreferredSizeSet) {
      if (component.preferredSize.isNotEmpty()) {
        control = control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
      }
    }

    if (component.isMaximumSizeSet) {
      if (component.maximumSize.isNotEmpty()) {
        control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
      }
    }

    if (component.isMinimumSizeSet) {
      if (component.minimumSize.isNotEmpty()) {
        control = control.withMinSize(component.minimumSize.width, component.minimumSize.height)
      }
    }

    return control
  }

  /**
   * Rich text receives the foreground colour only when it is not a theme UIResource, so theme
   * defaults stay unset. Text types other than BeRichText and BeLabel are left untouched.
   */
  internal fun BeAbstractText.setTextFrom(@Nls text: String?, currentForeground: Color? = null, mnemonicIndex: Int = -1) {
    val processedText = processMnemonic(text, mnemonicIndex)

    if (this is BeRichText) {
      this.text.set(processedText.toRichText(currentForeground.getCustomForeground()))
    }
    else if (this is BeLabel) {
      this.text.set(processedText)
    }
  }

  /**
   * Null text becomes an empty string. Text that starts with the decoded prefix, ignoring case, is
   * returned as is and shortcutIndex is not set.
   */
  private fun BeAbstractText.processMnemonic(@Nls text: String?, mnemonicIndex: Int): String {
    var text = text ?: ""

    if (text.startsWith(decryptString(-1119206730 - 32002, -1119206730 - 21277, 4824367518034L.toInt()), true)) return text

    // With no explicit index, the mnemonic position is read from the text and the marker is
    // stripped. With an explicit index, the text is kept and that index is used.
    val processedIndex = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(text) else mnemonicIndex
    text = if (mnemonicIndex < 0) UIUtil.removeMnemonic(text) else text
    shortcutIndex.set(processedIndex)
    return text
  }

  internal fun Color?.getCustomForeground(): Color? {
    return if (this is UIResource) null else this
  }

  /**
   * A non-empty controlId wins; otherwise dataId's string form is used, and an empty string if
   * dataId has no value.
   */
  internal fun BeControl.getControlOrDataId(): String {
    val controlIdValue = controlId.value
    if (controlIdValue.isNotEmpty()) return controlIdValue

    return dataId.valueOrNull?.toString() ?: ""
  }

  /**
   * With null bounds the click lands at (0, 0); otherwise it lands at the centre of bounds.
   */
  internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
    val point = bounds?.getCenter() ?: Point()

    // The event time is obtained through a reflective call
    val arguments = MethodLookup.callArguments()
    val method = MethodLookup.findMethod(7490477239956775415L, 77254229059192L)
    val eventTime = try {
      method.invoke(null, *arguments) as Long
    } catch (e: InvocationTargetException) {
      // Unwraps the reflective wrapper so callers see the exception thrown by the invoked method
      // itself.
      throw e.targetException
    }

    val event = ClickListener.SyntheticClickEvent(
      /* source = */ this,
      /* when = */ eventTime,
      /* modifiers = */ InputEvent.BUTTON1_DOWN_MASK,
      /* x = */ point.x,
      /* y = */ point.y,
      /* clickCount = */ clickCount,
      /* popupTrigger = */ false,
      /* button = */ MouseEvent.BUTTON1
    )

    // The click is dispatched as a left-button press with the given click count through the IDE
    // event queue.
    IdeEventQueue.getInstance().dispatchEvent(event)
  }

  /**
   * Returns true in three cases: the window or any of its owners is a modal dialog, the root pane
   * is flagged as the settings host window, or the root pane has any value under the decoded
   * client property key. Null components and components without a window return false.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    if (component == null) return false
    val window = SwingUtilities.getWindowAncestor(component) ?: return false
    if (isWindowOrItsAncestorModal(window)) {
      return true
    }
    val isSettingsDialog = (window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
    if (isSettingsDialog) {
      return true
    }
    val hasMarkedRootPane = (window as? RootPaneContainer)?.rootPane?.getClientProperty(decryptString(1343991780 + 21139, 1343991780 + 24295, 121730914031251L.toInt())) != null
    if (hasMarkedRootPane) {
      return true
    }
    return false
  }

  /**
   * Walks the owner chain recursively. For example, a non-modal dialog owned by a modal dialog
   * returns true, and the walk stops at the first window with no owner.
   */
  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) {
      return true
    }
    val owner = window.owner ?: return false
    return isWindowOrItsAncestorModal(owner)
  }

  // String decoding
private val substitutionTable = intArrayOf(
208,192,168,173,243,133,38,156,27,3,239,193,134,5,233,172,
215,20,11,202,107,105,131,238,97,237,189,226,83,209,69,119,
174,44,39,241,207,141,71,127,242,147,73,122,163,65,17,58,
210,61,82,55,123,144,68,184,79,145,118,161,43,221,66,164,
155,94,42,255,32,47,33,100,77,245,159,31,248,194,117,7,
28,190,236,252,217,165,149,102,222,152,178,93,95,16,109,30,
23,143,186,114,181,228,235,253,116,148,197,22,63,225,200,15,
201,29,125,154,183,153,46,157,89,137,254,54,99,106,48,8,
213,121,206,138,52,103,40,1,26,214,151,110,251,250,182,191,
2,240,57,60,126,203,18,13,224,246,88,19,34,0,86,49,
72,169,170,139,51,62,80,98,112,160,45,84,91,50,204,142,
199,249,104,56,229,64,21,76,4,120,115,220,74,140,87,176,
216,108,150,85,135,9,247,35,187,167,111,244,162,130,129,124,
232,211,10,90,175,180,37,171,70,196,166,14,177,101,59,24,
223,227,128,231,113,205,25,41,75,53,198,230,78,234,158,218,
81,67,146,36,136,6,132,219,195,212,185,188,92,12,96,179
)
    /**
     * Holds the raw strings that decryptString reads by index.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache of decoded results, filled on first use of each index.
     */
    private val decodedStrings: Array<String?>
    private var stage: Int = 0

init {
    setStage(0)

    val strings: Array<String?> = arrayOfNulls(20)
    var count = 0

    // Two blocks of length-prefixed chunks, the first keyed with 23 and the second with 121
    var data = ""
    var key = 23
    var chunkLength = 6
    var position = -1
    var secondBlock = false
    while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
            val mask = when (index % 7) {
                0 -> 95
                1 -> 107
                2 -> 64
                3 -> 79
                4 -> 3
                5 -> 107
                else -> 19
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
            index++
        } while (index < chars.size)

        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < data.length) {
            chunkLength = data[position].code
        } else if (!secondBlock) {
            data = ""
            key = 121
            chunkLength = 33
            position = -1
            secondBlock = true
        } else {
            break
        }
    }
    encodedStrings = strings
    decodedStrings = arrayOfNulls(20)
}

fun setStage(value: Int) {
    stage = value
}

fun getStage(): Int {
    return stage
}

fun stageMask(): Int {
    return if (getStage() == 0) 4 else 0
}

    /**
     * The slot index comes from id xor salt xor a constant, kept to its low 16 bits. Each result
     * is decoded once and then returned from the cache.
     */
    private fun decryptString(id: Int, seed: Int, salt: Int): String {
        val index = (id xor salt xor 0xffff94f6.toInt()) and 0xffff
        if (decodedStrings[index] == null) {
            val chars = encodedStrings[index]!!.toCharArray()
            // The first character's low byte picks an entry from substitutionTable, which is
            // subtracted from both starting keys.
            val shift = substitutionTable[chars[0].code and 0xff]
            val mixed = seed xor salt
            // Each key is wrapped into 0..255. For example, a low byte of 10 with a shift of 30
            // gives -20, which becomes 236.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within eight bits and mixed with the decoded character, so every output
            // depends on the characters before it at the same parity.
            for (position in chars.indices) {
                val c = chars[position]
                if (position % 2 == 0) {
                    chars[position] = (c.code xor evenKey).toChar()
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (c.code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
            }
            decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
    }
}
