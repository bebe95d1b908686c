// Stand-in for the rd UI DSL's control builders: each builds the model control over the given properties.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeValidationResult
import com.jetbrains.ide.model.uiautomation.RichText
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

fun horizontalGrid(init: BeGrid.() -> Unit): BeGrid = BeGrid().apply(init)

fun BeGrid.setElement(control: BeControl) {
  items.clear()
  items.add(control)
}

/**
 * In this stub the lifetime argument is ignored, and the icon control just wraps the given
 * property.
 */
fun icon(lifetime: Lifetime, icon: IPropertyView<Icon?>): BeIcon = BeIcon(icon)

fun label(text: String): BeRichText = BeRichText(Property(RichText(text)))

fun label(text: IPropertyView<String>, lifetime: Lifetime): BeRichText =
  BeRichText(Property(RichText(text.value))).also { label -> text.advise(lifetime) { label.text.set(RichText(it)) } }

/**
 * In this stub the lifetime argument is ignored, and the checkbox holds the given property
 * directly.
 */
fun checkbox(text: String, checked: IProperty<Boolean?>, lifetime: Lifetime): BeCheckbox = BeCheckbox(text, checked)

fun <T> combobox(selected: IProperty<T>, lifetime: Lifetime, values: List<T>, itemControl: (T) -> BeControl): BeComboBox =
  BeComboBox().also { box ->
    box.items.addAll(values.map(itemControl))
    selected.advise(lifetime) { box.selectedIndex.set(values.indexOf(it)) }
    box.selectedIndex.advise(lifetime) { index -> values.getOrNull(index)?.let { selected.set(it) } }
  }

fun <T> combobox(lifetime: Lifetime, values: List<T>, selected: T?, id: String, onSelected: (T) -> Unit, itemControl: (T) -> BeControl): BeComboBox =
  BeComboBox().also { box ->
    box.controlId.set(id)
    box.items.addAll(values.map(itemControl))
    box.selectedIndex.set(values.indexOf(selected))
    box.selectedIndex.advise(lifetime) { index -> values.getOrNull(index)?.let(onSelected) }
  }

fun richText(text: RichText): BeRichText = BeRichText(Property(text))

/**
 * In this stub the lifetime argument is ignored, and the text box holds the given property
 * directly.
 */
fun textBox(text: IProperty<String>, lifetime: Lifetime): BeTextBox = BeTextBox(text)

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin = margin }

fun <T : BeControl> T.withMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): T =
  withMargin(BeMargin(left, top, right, bottom))

fun <T : BeControl> T.withBorder(border: BeBorder): T = apply { this.border = border }

/**
 * In this stub this sets the minimum width and height, the same fields that withMinSize sets, not
 * a separate preferred size.
 */
fun <T : BeControl> T.withPreferredSize(width: Int, height: Int): T = apply { minWidth = width; minHeight = height }

fun <T : BeControl> T.withMinSize(width: Int? = null, height: Int? = null): T = apply { minWidth = width; minHeight = height }

fun <T : BeControl> T.withMaxSize(width: Int? = null, height: Int? = null): T = apply { maxWidth = width; maxHeight = height }

fun BeRichText.withCustomTextStyle(style: BeFontStyle): BeRichText = apply { fontStyle = style }

fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) { value ->
    val result = rule(value)
    validationResult.set(BeValidationResult(result.states, result.message))
  }
}
