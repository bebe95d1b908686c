// Stand-in for the rd framework's task: the pending result of a call, set once by the side that answers it.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import kotlinx.coroutines.CompletableDeferred

class RdTask<T> {
  private val result = CompletableDeferred<T>()

  fun set(value: T) { result.complete(value) }

  suspend fun await(): T = result.await()

  /** Runs [action] with the task's result once it is set, failed or cancelled. */
  internal fun whenDone(action: (RdTaskResult<T>) -> Unit) {
    result.invokeOnCompletion { cause ->
      action(when (cause) {
        null -> RdTaskResult.Success(result.getCompleted())
        is kotlinx.coroutines.CancellationException -> RdTaskResult.Cancelled()
        else -> RdTaskResult.Fault(cause)
      })
    }
  }

  companion object {
    @JvmStatic fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }
  }
}
