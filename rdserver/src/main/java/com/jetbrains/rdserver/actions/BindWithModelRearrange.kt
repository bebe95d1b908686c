/*
 * Pairs a rearrange request with a host and, when invoked, returns the host's expansion response.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest

internal class BindWithModelRearrange(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionRearrangeRequest,
) {
  /**
   * Unlike the other binders, this one takes an AsyncActionRearrangeRequest.
   */
  suspend operator fun invoke(): AsyncActionGroupExpandResponse =
    host.rearrangeActions(request)
}
