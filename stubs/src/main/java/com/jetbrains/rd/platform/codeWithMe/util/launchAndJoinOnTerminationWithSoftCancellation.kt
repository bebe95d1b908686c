// Stand-in for the rd platform's lifetime-bound coroutine: when the lifetime ends it is told to stop, awaited up to a timeout, then cancelled.
package com.jetbrains.rd.platform.codeWithMe.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.launch as launchInScope

fun Lifetime.launchAndJoinOnTerminationWithSoftCancellation(
  name: String,
  timeout: Duration,
  onSoftCancel: (Lifetime) -> Unit,
  context: CoroutineContext,
  block: suspend CoroutineScope.() -> Unit,
): Job {
  val job = CoroutineScope(context + CoroutineName(name)).launchInScope(block = block)
  onTermination {
    onSoftCancel(this)
    runBlocking { withTimeoutOrNull(timeout) { job.join() } } ?: job.cancel()
  }
  return job
}
