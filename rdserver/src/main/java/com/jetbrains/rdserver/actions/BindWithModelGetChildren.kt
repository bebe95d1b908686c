/*
 * Holds one update request with its host so that child registrations are fetched only when
 * invoked.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class BindWithModelGetChildren(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * Operator form allows calling the instance like a function; suspends on the host.
   */
  suspend operator fun invoke(): List<ActionRegistrationModel> =
    host.getChildren(request)
}
