// Stand-in for the IDE platform's Kotlin UI DSL: panels of rows of cells built into Swing components, with inputs bound to properties that DialogPanel.apply() writes.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

enum class AlignX { LEFT, CENTER, RIGHT, FILL }
enum class RightGap { SMALL, COLUMNS }
enum class TopGap { SMALL, MEDIUM }

/** The gaps between components, in pixels. */
open class IntelliJSpacingConfiguration {
  open val verticalComponentGap: Int = 6
}

/** A property that a bound input reads and writes. */
class MutableProperty<T>(val get: () -> T, val set: (T) -> Unit)

fun <T> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = MutableProperty({ get() }, { value -> if (value != null) set(value) })

class Cell<out T : JComponent> internal constructor(val component: T, internal val dialog: DialogPanel) {
  // Unlike the platform DSL, which sets a layout gap for the cell, this replaces the component's
  // border with an empty one that has 6 (SMALL) or 16 (COLUMNS) pixels on the right.
  fun gap(rightGap: RightGap): Cell<T> = this.also { component.border = BorderFactory.createEmptyBorder(0, 0, 0, if (rightGap == RightGap.SMALL) 6 else 16) }
  // This only sets alignmentX, which the row's FlowLayout ignores. FILL maps to 0 like LEFT, so
  // the component is never stretched as the platform DSL does.
  fun align(align: AlignX): Cell<T> = this.also { component.alignmentX = if (align == AlignX.RIGHT) 1f else if (align == AlignX.CENTER) 0.5f else 0f }
  fun applyToComponent(task: T.() -> Unit): Cell<T> = this.also { component.task() }

  fun onChanged(listener: (T) -> Unit): Cell<T> = this.also {
    val field = (component as? TextFieldWithBrowseButton)?.textField
    field?.document?.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = listener(component)
      override fun removeUpdate(e: DocumentEvent) = listener(component)
      override fun changedUpdate(e: DocumentEvent) = listener(component)
    })
    (component as? AbstractButton)?.addActionListener { listener(component) }
    (component as? JComboBox<*>)?.addActionListener { listener(component) }
  }

  fun validationOnApply(callback: (T) -> ValidationInfo?): Cell<T> = this.also { dialog.validators += { callback(component) } }
}

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = this.also { component.isSelected = value }

fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(property: KMutableProperty0<String>): Cell<T> = this.also {
  component.text = property.get()
  dialog.applyCallbacks += { property.set(component.text) }
}

fun <T, C : JComboBox<T>> Cell<C>.bindItem(property: MutableProperty<T?>): Cell<C> = this.also {
  component.selectedItem = property.get()
  @Suppress("UNCHECKED_CAST")
  dialog.applyCallbacks += { property.set(component.selectedItem as T?) }
}

class Row internal constructor(internal val dialog: DialogPanel, label: String?) {
  val component: JPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))
  internal var group: ButtonsGroup? = null

  init { if (label != null) component.add(JLabel(label)) }

  private fun <T : JComponent> cell(c: T): Cell<T> = Cell(c, dialog).also { component.add(c) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))
  /**
   * This is a plain label here, without the platform DSL's comment styling.
   */
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text))
  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = cell(JButton(text).apply { isBorderPainted = false; addActionListener(action) })
  fun textFieldWithBrowseButton(browseDialogTitle: String? = null): Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton(browseDialogTitle))
  fun <T> comboBox(items: Collection<T>): Cell<JComboBox<T>> = cell(JComboBox<T>().apply { items.forEach { addItem(it) } })

  fun radioButton(text: String, value: Any? = null): Cell<JRadioButton> =
    cell(JRadioButton(text)).also { button -> group?.add(button.component, value) }

  fun topGap(topGap: TopGap): Row = this.also { component.border = BorderFactory.createEmptyBorder(if (topGap == TopGap.SMALL) 6 else 12, 0, 0, 0) }
}

open class Panel internal constructor(internal val dialog: DialogPanel, val component: JPanel) {
  internal var spacing: IntelliJSpacingConfiguration = IntelliJSpacingConfiguration()
  internal var group: ButtonsGroup? = null

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(dialog, label).also { row ->
    row.group = group
    row.component.border = BorderFactory.createEmptyBorder(spacing.verticalComponentGap / 2, 0, spacing.verticalComponentGap / 2, 0)
    component.add(row.component)
    row.init()
  }

  fun panel(init: Panel.() -> Unit): Panel = nested().also { it.init() }

  fun customizeSpacingConfiguration(spacingConfiguration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) {
    val before = spacing
    spacing = spacingConfiguration
    try { init() } finally { spacing = before }
  }

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val buttons = ButtonsGroup(dialog)
    val nested = nested()
    if (!title.isNullOrEmpty()) nested.component.add(JLabel(title))
    nested.group = buttons
    nested.init()
    return buttons
  }

  private fun nested(): Panel {
    val child = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    component.add(child)
    return Panel(dialog, child).also { it.spacing = spacing; it.group = group }
  }
}

/** Radio buttons of which one is selected, each standing for a value. */
class ButtonsGroup internal constructor(internal val dialog: DialogPanel) {
  internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()
  private val swingGroup = ButtonGroup()

  internal fun add(button: JRadioButton, value: Any?) {
    swingGroup.add(button)
    buttons += button to value
  }
}

fun <T> ButtonsGroup.bind(property: KMutableProperty0<T>): ButtonsGroup = this.also {
  buttons.firstOrNull { it.second == property.get() }?.first?.isSelected = true
  @Suppress("UNCHECKED_CAST")
  dialog.applyCallbacks += { buttons.firstOrNull { it.first.isSelected }?.let { property.set(it.second as T) } }
}

/** Builds a dialog panel from the rows [init] adds. */
fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it, it).init() }
