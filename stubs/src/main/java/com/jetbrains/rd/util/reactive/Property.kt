// Stand-in for the rd framework's property: keeps a value and tells the subscribers of every change (and of the current value when they subscribe).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Property<T>(initial: T) : IProperty<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile private var current: T = initial

  /** Fires each new value. */
  val change: Signal<T> = Signal()

  final override var value: T
    get() = current
    set(newValue) = set(newValue)

  override fun set(newValue: T) {
    if (newValue == current) return
    current = newValue
    handlers.forEach { it(newValue) }
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
    handler(value)
  }
}
