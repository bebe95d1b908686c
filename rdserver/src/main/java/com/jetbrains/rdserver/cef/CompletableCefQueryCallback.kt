package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.callback.CefQueryCallback

/** Thrown to the waiter of a query that the router cancelled. */
internal class OurCancellationException(message: String?) : Exception(message)

/** The callback a handler answers one query of [browser] through; [await] gives the answer. */
internal class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  private val result = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String?) { result.complete(RdCefQuerySuccess(response)) }

  override fun failure(errorCode: Int, errorMessage: String?) { result.complete(RdCefQueryFailure(errorCode, errorMessage)) }

  fun cancel(message: String?) { result.completeExceptionally(OurCancellationException(message)) }

  suspend fun await(): RdCefQueryResponse = result.await()
}
