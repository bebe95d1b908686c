package com.intellij.ide.collab.settings.model

import java.util.concurrent.ConcurrentHashMap

/** A value of a sharing setting: its name and whether it is on. */
data class SettingsValue(val name: String, val enabled: Boolean)

/** The state of one setting: on or off, and whether it differs from its default. */
class SettingsState(val name: String, val defaultValue: Boolean) {
  @Volatile var enabled: Boolean = defaultValue
  val isModified: Boolean get() = enabled != defaultValue
}

/** A model of settings states by name. */
open class SettingsModel {
  protected val states: MutableMap<String, SettingsState> = ConcurrentHashMap()

  fun state(name: String, defaultValue: Boolean = false): SettingsState = states.getOrPut(name) { SettingsState(name, defaultValue) }
}

/** The sharing (collaboration) settings; reset puts every state back to its default. */
open class CollabSettings : SettingsModel() {
  fun reset() { states.values.forEach { it.enabled = it.defaultValue } }
}
