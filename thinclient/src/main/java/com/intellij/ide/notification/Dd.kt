package com.intellij.ide.notification

import com.intellij.ide.d.g.d.E

/** The settings hint under the name that the options panel (ide/d/g/D/l.java) uses. */
class Dd(state: E, key: Long) : SettingsHint(state, key)
