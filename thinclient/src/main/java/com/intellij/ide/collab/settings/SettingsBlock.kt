package com.intellij.ide.collab.settings

import javax.swing.BoxLayout
import javax.swing.JPanel

/** A block of settings rows on a settings page, laid out top to bottom. */
class SettingsBlock : JPanel() {
  init { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
}
