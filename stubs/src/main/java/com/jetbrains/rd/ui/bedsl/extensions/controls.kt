// Stand-in for the rd UI DSL's control extensions: visibility, wrapping in a collapsible panel and walking the nested controls.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeCollapsiblePanel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine

fun BeControl.setVisibility(visible: Boolean) {
  this.visible.set(visible)
}

fun BeControl.inCollapsiblePanel(title: String, expanded: Boolean): BeCollapsiblePanel = BeCollapsiblePanel(title, this, expanded)

/** This control and every control nested in it, depth first. */
fun BeControl.descendants(): Sequence<BeControl> = sequence {
  yield(this@descendants)
  val children: List<BeControl> = when (val control = this@descendants) {
    is BeGrid -> control.items
    is BeTreeGrid -> listOf(control.fakeRoot)
    is BeTreeGridLine -> control.children
    is BeEditorComboBox -> listOf(control.editor)
    else -> emptyList()
  }
  children.forEach { yieldAll(it.descendants()) }
}

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> = descendants().filter { type.isInstance(it) }.map { type.cast(it) }
