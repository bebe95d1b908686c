// Stand-in for the IDE platform's non-blocking read action: computes on an executor unless expired, then hands the result to a consumer on the UI thread; a failure is logged.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.BooleanSupplier
import java.util.function.Consumer
import javax.swing.SwingUtilities

object ReadAction {
  @JvmStatic fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T> internal constructor(private val task: Callable<T>) {
  private val expirations = ArrayList<BooleanSupplier>()
  private var uiConsumer: Consumer<in T>? = null

  /**
   * In this stub it returns this without waiting, unlike the platform, which runs the task only
   * after the project's documents are committed; inSmartMode likewise does not wait for indexing
   * to end.
   */
  fun withDocumentsCommitted(project: Project): NonBlockingReadAction<T> = this

  fun inSmartMode(project: Project): NonBlockingReadAction<T> = this

  fun expireWith(disposable: Disposable): NonBlockingReadAction<T> = expireWhen { Disposer.isDisposed(disposable) }

  fun expireWhen(condition: BooleanSupplier): NonBlockingReadAction<T> = also { expirations += condition }

  fun finishOnUiThread(modality: ModalityState, consumer: Consumer<in T>): NonBlockingReadAction<T> = also { uiConsumer = consumer }

  private fun isExpired(): Boolean = expirations.any { it.asBoolean }

  fun submit(executor: Executor): CompletableFuture<T?> {
    val result = CompletableFuture<T?>()
    executor.execute {
      try {
        if (isExpired()) { result.complete(null); return@execute }
        val value = task.call()
        SwingUtilities.invokeLater {
          if (!isExpired()) uiConsumer?.accept(value)
          result.complete(value)
        }
      }
      catch (t: Throwable) {
        Logger.getInstance(NonBlockingReadAction::class.java).error("read action failed: $t", t)
        result.completeExceptionally(t)
      }
    }
    return result
  }
}
