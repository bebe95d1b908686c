package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A node of a pane's tree as the backend sends it: its id, name and file, if any. */
class ThinClientProjectViewNode(project: Project, val id: Int?, val name: String, val virtualFile: VirtualFile?) :
  AbstractTreeNode<String>(project, name)
