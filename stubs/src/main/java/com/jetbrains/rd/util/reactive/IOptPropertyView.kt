// Stand-in for the rd framework's read-only property that may have no value yet.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IOptPropertyView<out T : Any> {
  val valueOrNull: T?
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}
