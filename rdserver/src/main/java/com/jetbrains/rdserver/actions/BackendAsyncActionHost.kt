/*
 * Serves the frontend's action requests by looking up actions and groups by id in the
 * ActionManager and updating each on a fresh Presentation built from its template text.
 * expandGroup keeps only the children that come out visible and lets the group post-process them.
 * response then updates each kept child again to send its presentation. rearrangeActions skips the
 * visibility step and post-processes the children in the order the request lists them.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

/**
 * Answers the frontend's asynchronous action updates: updates a registered action and gives its presentation,
 * lists, expands and orders the children of a registered group. Children without an id (separators) are left out.
 */
class BackendAsyncActionHost(private val actionManager: ActionManager = ActionManager.getInstance()) {
  suspend fun updateAction(request: AsyncActionUpdateRequest): PresentationModel =
    update(action(request.actionId), request.place).toModel()

  suspend fun getChildren(request: AsyncActionUpdateRequest): List<ActionRegistrationModel> =
    registered(group(request.actionId).getChildren(AnActionEvent(place = request.place)).asList()).map { it.second }

  suspend fun expandGroup(request: AsyncActionUpdateRequest): AsyncActionGroupExpandResponse {
    val group = group(request.actionId)
    val event = AnActionEvent(Presentation(group.templateText), request.place)
    val visible = group.getChildren(event).filter { update(it, request.place).isVisible }
    return response(group.postProcessVisibleChildren(event, visible), request.place)
  }

  suspend fun rearrangeActions(request: AsyncActionRearrangeRequest): AsyncActionGroupExpandResponse {
    val group = group(request.groupId)
    val event = AnActionEvent(Presentation(group.templateText), request.place)
    // An unknown id in childIds makes action throw IllegalArgumentException, which fails the whole
    // request.
    return response(group.postProcessVisibleChildren(event, request.childIds.map { action(it) }), request.place)
  }

  private fun action(id: String): AnAction = actionManager.getAction(id) ?: throw IllegalArgumentException("no action $id")

  private fun group(id: String): ActionGroup = action(id) as? ActionGroup ?: throw IllegalArgumentException("$id is no group")

  private fun update(action: AnAction, place: String): Presentation =
    Presentation(action.templateText).also { action.update(AnActionEvent(it, place)) }

  private fun registered(actions: List<AnAction>): List<Pair<AnAction, ActionRegistrationModel>> = actions.mapNotNull { action ->
    actionManager.getId(action)?.let { action to ActionRegistrationModel(it, action is ActionGroup) }
  }

  private fun response(children: List<AnAction>, place: String): AsyncActionGroupExpandResponse {
    val registered = registered(children)
    // Both lists come from the same registered pairs, so they match in length and order.
    return AsyncActionGroupExpandResponse(
      registered.map { it.second },
      registered.map { (action, model) -> ActionIdAndPresentationModel(model.id, update(action, place).toModel()) },
    )
  }

  private fun Presentation.toModel() = PresentationModel(text, description, isEnabled, isVisible)
}
