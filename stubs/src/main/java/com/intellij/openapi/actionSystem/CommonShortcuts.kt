// Stand-in for the IDE platform's shortcut sets: key strokes bound to an action, and the common Escape and Enter sets.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

open class ShortcutSet(vararg val keyStrokes: KeyStroke)

object CommonShortcuts {
  @JvmField val ESCAPE: ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("ESCAPE"))
  @JvmField val ENTER: ShortcutSet = ShortcutSet(KeyStroke.getKeyStroke("ENTER"))
}

/** The thread an action's update runs on. */
enum class ActionUpdateThread { EDT, BGT }
