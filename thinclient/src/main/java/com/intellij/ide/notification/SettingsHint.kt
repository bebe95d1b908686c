package com.intellij.ide.notification

import com.intellij.ide.collab.settings.model.SettingsState
import javax.swing.JLabel

/** A small hint next to a setting that shows whether it differs from its default; the key selects the caller's variant. */
class SettingsHint(val state: SettingsState, val key: Long) : JLabel() {
  init { text = if (state.isModified) "*" else "" }
}
