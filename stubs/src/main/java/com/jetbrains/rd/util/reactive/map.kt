// Stand-in for the rd framework's property mapping: a read-only view whose value is the source's value passed through a function.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> = object : IPropertyView<R> {
  override val value: R get() = f(this@map.value)
  override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = this@map.advise(lifetime) { handler(f(it)) }
}
