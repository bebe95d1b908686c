// Stand-in for the IDE platform's action callback: the outcome of an asynchronous step, done or rejected; DONE is done, REJECTED rejected.
package com.intellij.openapi.util

class ActionCallback(@Volatile var isDone: Boolean = false) {
  @Volatile var isRejected: Boolean = false
    private set

  fun setDone() { isDone = true }
  fun setRejected() { isRejected = true }

  companion object {
    @JvmField val DONE = ActionCallback(true)
    @JvmField val REJECTED = ActionCallback().apply { setRejected() }
  }
}
