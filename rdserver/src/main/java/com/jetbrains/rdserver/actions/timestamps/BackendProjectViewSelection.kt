package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession

/** The project view nodes that a client had selected when it started an action. */
class BackendProjectViewSelection(private val nodes: List<AbstractTreeNode<*>>) {
  fun getNodes(projectSession: ClientProjectSession): List<AbstractTreeNode<*>> = nodes.filter { it.project == projectSession.project }
}
