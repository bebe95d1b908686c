// Stand-in for the rd framework's lifetime definition: a lifetime its owner ends with terminate(), ended too when its parent ends.
package com.jetbrains.rd.util.lifetime

class LifetimeDefinition(parent: Lifetime = Lifetime.Eternal) : Lifetime() {
  val lifetime: Lifetime get() = this

  init { parent.onTermination { terminate() } }

  fun terminate(supportsTerminationUnderExecuting: Boolean = false) = terminateLifetime()
}
