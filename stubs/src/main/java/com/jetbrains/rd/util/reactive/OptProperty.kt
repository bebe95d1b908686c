// Stand-in for the rd framework's optional property: like Property, but subscribers hear nothing until it has a value.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile final override var valueOrNull: T? = initial
    private set

  override fun set(newValue: T) {
    if (newValue == valueOrNull) return
    valueOrNull = newValue
    handlers.forEach { it(newValue) }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
    valueOrNull?.let(handler)
  }
}
