// Stand-in for the IDE platform's remote action behaviour: where an action runs in a split IDE, and actions that share an id across the split.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly }

interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior
}

interface ActionWithMergeId {
  val mergeId: String
}
