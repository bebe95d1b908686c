/*
 * Holds one update request with its host so that invoking it yields the action's presentation.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

internal class BindWithModelUpdateAction(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  /**
   * The same request object goes to the host on every call.
   */
  suspend operator fun invoke(): PresentationModel =
    host.updateAction(request)
}
