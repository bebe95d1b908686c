// Stand-in for the IDE platform's alarm: runs requests after a delay on the Swing thread, until its parent disposable goes.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import javax.swing.SwingUtilities
import java.util.Timer
import kotlin.concurrent.schedule

open class Alarm(parentDisposable: Disposable) : Disposable {
  private val timer = Timer("alarm", true)

  init { Disposer.register(parentDisposable, this) }

  fun addRequest(request: Runnable, delayMillis: Int) {
    timer.schedule(delayMillis.toLong().coerceAtLeast(0)) { SwingUtilities.invokeLater(request) }
  }

  /** Runs [request] after the delay; the modality state is not tracked here. */
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState?) = addRequest(request, delayMillis)

  @Volatile var isDisposed: Boolean = false
    private set

  override fun dispose() { isDisposed = true; timer.cancel() }
}
