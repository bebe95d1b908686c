// Stand-in for the rd UI DSL's custom shortcut and double click handlers: kept on the control while the lifetime lasts.
package com.jetbrains.rd.ui.bedsl

import com.intellij.openapi.actionSystem.ShortcutSet
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T : BeControl> T.withCustomShortcut(lifetime: Lifetime, shortcut: ShortcutSet, consume: Boolean, action: () -> Unit): T = apply {
  val entry = shortcut to action
  shortcutActions.add(entry)
  lifetime.onTermination { shortcutActions.remove(entry) }
}

fun <T : BeControl> T.withDoubleClick(lifetime: Lifetime, consume: Boolean, action: () -> Unit): T = apply {
  doubleClickActions.add(action)
  lifetime.onTermination { doubleClickActions.remove(action) }
}
