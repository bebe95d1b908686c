package com.intellij.ide.collab.settings.model

import com.intellij.ide.d.g.d.C
import com.intellij.ide.d.g.d.E
import com.intellij.ide.d.g.d.Z
import com.intellij.ide.d.g.d.z
import java.util.concurrent.ConcurrentHashMap

/** A value of a sharing setting: its name and whether it is on. */
data class SettingsValue(val name: String, val enabled: Boolean) : z

/** The state of one setting: on or off, and whether it differs from its default. */
class SettingsState(val name: String, val defaultValue: Boolean) : E {
  @Volatile var enabled: Boolean = defaultValue
  override val isModified: Boolean get() = enabled != defaultValue
}

/** A model of settings states by name. */
open class SettingsModel : C {
  protected val states: MutableMap<String, SettingsState> = ConcurrentHashMap()

  fun state(name: String, defaultValue: Boolean = false): SettingsState = states.getOrPut(name) { SettingsState(name, defaultValue) }
}

/** The sharing (collaboration) settings; reset puts every state back to its default. */
open class CollabSettings : SettingsModel(), Z {
  fun reset() { states.values.forEach { it.enabled = it.defaultValue } }

  override fun k() = reset()
}
