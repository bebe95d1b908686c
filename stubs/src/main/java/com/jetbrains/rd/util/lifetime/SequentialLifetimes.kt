// Stand-in for the rd framework's sequential lifetimes: each next() ends the previous lifetime and starts a new one under the parent.
package com.jetbrains.rd.util.lifetime

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): Lifetime {
    current?.terminate()
    return parent.createNested().also { current = it }
  }
}
