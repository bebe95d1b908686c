// Stand-in for the IDE platform's progress reporting: a reporter counting the finished steps of a given number; an indeterminate step runs its action.
package com.intellij.platform.util.progress

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class ProgressReporter(val size: Int) {
  private val done = AtomicInteger()
  val finished: Int get() = done.get()

  suspend fun <T> itemStep(action: suspend () -> T): T = action().also { done.incrementAndGet() }
}

suspend fun <T> reportProgress(size: Int, action: suspend (ProgressReporter) -> T): T = action(ProgressReporter(size))

suspend fun <T> indeterminateStep(text: String?, action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
