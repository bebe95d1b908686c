// Stand-in for the rd framework's observable map: subscribers hear each put and removal while their lifetime lasts.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  class Event<K, V>(val key: K, val value: V, val added: Boolean)

  fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit)

  /** Calls [handler] for each entry with a lifetime that ends when the entry is removed or [lifetime] ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Event<K, V>) -> Unit) {
    val entries = HashMap<K, LifetimeDefinition>()
    lifetime.onTermination { entries.values.toList().forEach { it.terminate() } }
    advise(lifetime) { event ->
      entries.remove(event.key)?.terminate()
      if (event.added) handler(LifetimeDefinition(lifetime).also { entries[event.key] = it }, event)
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) = view(lifetime) { lt, e: Event<K, V> -> handler(lt, e.key, e.value) }
}
