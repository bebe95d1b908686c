// Stand-in for the IDE platform's shortcut sets: key strokes bound to an action, and the common Escape, Enter, move up and move down sets.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

open class ShortcutSet(vararg val keyStrokes: KeyStroke)

object CommonShortcuts {
  @JvmField val ESCAPE: ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("ESCAPE"))
  @JvmField val ENTER: ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("ENTER"))
  @JvmStatic fun getMoveUp(): ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("UP"))
  @JvmStatic fun getMoveDown(): ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("DOWN"))
}

/** The thread an action's update runs on. */
enum class ActionUpdateThread { EDT, BGT }
