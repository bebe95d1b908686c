// Stand-in for the rd framework's read-only property: a value whose subscribers get it now and on every change while their lifetime lasts.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IPropertyView<out T> {
  val value: T
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}
