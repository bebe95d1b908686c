package com.intellij.ide.notification

import com.intellij.ide.d.g.d.E
import javax.swing.JLabel

/** A small hint next to a setting that shows whether it differs from its default; the key selects the caller's variant. */
open class SettingsHint(val state: E, val key: Long) : JLabel() {
  init { text = if (state.isModified) "*" else "" }
}
