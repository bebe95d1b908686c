// Stand-in for the rd framework's task: the pending result of a call, set once by the side that answers it.
package com.jetbrains.rd.framework.impl

import kotlinx.coroutines.CompletableDeferred

class RdTask<T> {
  private val result = CompletableDeferred<T>()

  fun set(value: T) { result.complete(value) }

  suspend fun await(): T = result.await()

  companion object {
    @JvmStatic fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }
  }
}
