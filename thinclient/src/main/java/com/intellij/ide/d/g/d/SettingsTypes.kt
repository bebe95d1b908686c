package com.intellij.ide.d.g.d

/** A settings model, as the options panel (ide/d/g/D/l.java) names it; SettingsModel is one. */
interface C

/** Settings that can be put back to their defaults with [k]; CollabSettings is one. */
interface Z : C {
  fun k()
}

/** The state of one setting: whether it differs from its default; SettingsState is one. */
interface E {
  val isModified: Boolean
}

/** A value of a setting as reported to listeners; SettingsValue is one. */
interface z
