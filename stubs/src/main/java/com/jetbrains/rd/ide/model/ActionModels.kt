// Stand-in for the rd protocol's action models: the frontend's asynchronous action update requests and the backend's answers.
package com.jetbrains.rd.ide.model

data class AsyncActionUpdateRequest(val actionId: String, val place: String)

data class AsyncActionRearrangeRequest(val groupId: String, val place: String, val childIds: List<String>)

data class ActionRegistrationModel(val id: String, val isGroup: Boolean)

data class PresentationModel(val text: String?, val description: String?, val enabled: Boolean, val visible: Boolean)

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)

data class AsyncActionGroupExpandResponse(val children: List<ActionRegistrationModel>, val presentations: List<ActionIdAndPresentationModel>)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)
