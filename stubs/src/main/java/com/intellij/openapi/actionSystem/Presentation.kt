// Stand-in for the IDE platform's action presentation: text, description, enabled and visible state that an action's update sets, and client properties.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

class Presentation(var text: String? = null) {
  var description: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true

  private val clientProperties = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: Key<T>): T? = clientProperties[key] as T?

  fun <T> putClientProperty(key: Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }
}
