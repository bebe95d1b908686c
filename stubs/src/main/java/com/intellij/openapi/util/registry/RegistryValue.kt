// Stand-in for the IDE platform's registry value: the system property of its key, read as the type asked for; listeners are kept until their disposable goes.
package com.intellij.openapi.util.registry

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Color

class RegistryValue(val key: String) {
  private val raw: String? get() = System.getProperty(key)

  fun asBoolean(): Boolean = raw.toBoolean()
  fun asInteger(): Int = raw?.toIntOrNull() ?: 0
  fun asColor(defaultValue: Color?): Color? = raw?.let { runCatching { Color.decode(it) }.getOrNull() } ?: defaultValue

  fun addListener(listener: RegistryValueListener, parentDisposable: Disposable) {
    val ofKey = listeners.getOrPut(key) { java.util.concurrent.CopyOnWriteArrayList() }
    ofKey += listener
    Disposer.register(parentDisposable) { ofKey -= listener }
  }

  private companion object {
    val listeners = java.util.concurrent.ConcurrentHashMap<String, MutableList<RegistryValueListener>>()
  }
}

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}
