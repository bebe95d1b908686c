// Stand-in for the IDE platform's ProgressManager: cancellation is the calling thread's interrupt flag.
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

open class ProgressManager {
  companion object {
    /** Throws when the current thread was interrupted (the stand-in's cancellation). */
    @JvmStatic fun checkCanceled() {
      if (Thread.currentThread().isInterrupted) throw CancellationException("cancelled")
    }
  }
}
