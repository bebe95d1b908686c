// Stand-in for the IDE platform's extension point: the extensions registered under a name, in registration order.
package com.intellij.openapi.extensions

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T>
    @Suppress("UNCHECKED_CAST") get() = (registered[name] ?: emptyList<Any>()).toList() as List<T>

  /** The first extension that matches (an extension that fails the check is skipped). */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull { runCatching { predicate(it) }.getOrDefault(false) }

  /** Registers [extension] under this point, as a plug-in's descriptor would. */
  fun register(extension: T) { registered.getOrPut(name) { CopyOnWriteArrayList() }.add(extension) }

  companion object {
    private val registered = ConcurrentHashMap<String, MutableList<Any>>()
  }
}
