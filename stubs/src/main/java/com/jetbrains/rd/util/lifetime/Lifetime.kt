// Stand-in for the rd framework's lifetime: a scope whose termination actions run, last added first, when it ends (cancelling its coroutine scope); Eternal never ends.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime protected constructor() {
  private val actions = ArrayList<() -> Unit>()
  private var terminated = false

  val isAlive: Boolean get() = synchronized(actions) { !terminated }

  /** A coroutine scope that is cancelled when the lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> onTermination { scope.cancel() } }
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  /** Runs [action] if the lifetime is alive. */
  fun executeIfAlive(action: () -> Unit) { if (isAlive) action() }

  /** Runs [opening] if the lifetime is alive, and [closing] when it ends. */
  fun bracketIfAlive(opening: () -> Unit, closing: () -> Unit) {
    if (!isAlive) return
    opening()
    onTermination(closing)
  }

  /** Adds [action] unless the lifetime has ended; tells whether it was added. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(actions) { !terminated && actions.add(action) }

  fun onTermination(action: () -> Unit) {
    val runNow = synchronized(actions) { terminated || !actions.add(action) }
    if (runNow) action()
  }

  protected fun terminateLifetime() {
    val toRun = synchronized(actions) {
      if (terminated) return
      terminated = true
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { it() }
  }

  companion object {
    @JvmField val Eternal: Lifetime = object : Lifetime() {}
  }
}
