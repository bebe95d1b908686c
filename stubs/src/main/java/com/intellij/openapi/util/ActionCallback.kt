// Stand-in for the IDE platform's action callback: the outcome of an asynchronous step; DONE is done.
package com.intellij.openapi.util

class ActionCallback(@Volatile var isDone: Boolean = false) {
  companion object {
    @JvmField val DONE = ActionCallback(true)
  }
}
