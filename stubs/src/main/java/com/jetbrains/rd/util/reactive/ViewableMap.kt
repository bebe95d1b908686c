// Stand-in for the rd framework's observable map: a mutable map that tells its subscribers of each put and removal.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class ViewableMap<K : Any, V : Any> : AbstractMutableMap<K, V>(), IViewableMap<K, V> {
  private val map = LinkedHashMap<K, V>()
  private val handlers = CopyOnWriteArrayList<(IViewableMap.Event<K, V>) -> Unit>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
    get() = map.entries.toMutableSet()

  override fun put(key: K, value: V): V? {
    val old = map.put(key, value)
    if (old == value) return old
    if (old != null) fire(IViewableMap.Event(key, old, false))
    fire(IViewableMap.Event(key, value, true))
    return old
  }

  override fun remove(key: K): V? = map.remove(key)?.also { fire(IViewableMap.Event(key, it, false)) }

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
    map.entries.toList().forEach { handler(IViewableMap.Event(it.key, it.value, true)) }
  }

  private fun fire(event: IViewableMap.Event<K, V>) = handlers.forEach { it(event) }
}

/** Mirrors [this] map into [target], transforming each value, while [lifetime] lasts. */
fun <K : Any, V : Any, R : Any> IViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, transform: (V) -> R) =
  view(lifetime) { entryLifetime, key, value ->
    target[key] = transform(value)
    entryLifetime.onTermination { target.remove(key) }
  }
