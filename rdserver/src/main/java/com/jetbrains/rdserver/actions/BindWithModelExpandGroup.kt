/*
 * Holds one update request with its host so that group expansion runs only when the object is
 * invoked.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class BindWithModelExpandGroup(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * Every call passes the same stored request to the host.
   */
  suspend operator fun invoke(): AsyncActionGroupExpandResponse =
    host.expandGroup(request)
}
