package com.intellij.ide.notification.D

import com.intellij.ide.collab.settings.SettingsBlock

/** A block of settings rows, as the options panel (l) names it. */
class C : SettingsBlock()
