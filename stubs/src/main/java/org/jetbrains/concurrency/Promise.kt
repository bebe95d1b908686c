// Stand-in for the IDE platform's promise: a result to come (or an error), whose handlers run once it is set.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

interface Promise<T> {
  fun onSuccess(handler: (T) -> Unit): Promise<T>
  fun onError(handler: (Throwable) -> Unit): Promise<T>
}

/** A promise that its owner resolves or rejects. */
class AsyncPromise<T> : Promise<T> {
  private val future = CompletableFuture<T>()

  fun setResult(value: T) { future.complete(value) }
  fun setError(error: Throwable) { future.completeExceptionally(error) }

  override fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.whenComplete { value, error -> if (error == null) handler(value) } }
  override fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.whenComplete { _, error -> if (error != null) handler(error) } }
}

object Promises {
  @JvmStatic fun <T> cancelledPromise(): Promise<T> = AsyncPromise<T>().apply { setError(java.util.concurrent.CancellationException()) }
  @JvmStatic fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise<T>().apply { setResult(value) }
}
