// Stand-in for the IDE platform's cancellation helpers: a non-cancellable section is a token closed after the work.
package com.intellij.openapi.progress

object Cancellation {
  @JvmStatic fun withNonCancelableSection(): AutoCloseable = AutoCloseable { }
}
