package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ide.SelectInTarget
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

internal val LOG: Logger = Logger.getInstance("#com.jetbrains.thinclient.projectView")

/** What the backend tells of one project view pane: its id, place, title, icon, popup actions and whether it takes drag and drop. */
class ThinClientProjectViewPaneModel(
  val id: String,
  val weight: Int,
  val name: String,
  val icon: IconModel?,
  val popupActionGroup: ActionGroup,
  val dndEnabled: Boolean,
)

/** A pane's model bound to the frontend: the project, the lifetime of the binding, and navigation to nodes by id. */
class ThinClientProjectViewPaneBinding(val project: Project, val model: ThinClientProjectViewPaneModel, val lifetime: Lifetime) {
  val navigated: MutableList<Pair<List<Int>, Boolean>> = mutableListOf()

  fun navigate(ids: List<Int>, requestFocus: Boolean, focusEditor: Boolean = false) { navigated += ids to (requestFocus || focusEditor) }
}

/** The ids of the nodes selected where the action event comes from. */
internal fun getNavigatableIDs(e: AnActionEvent): List<Int> =
  (e.presentation.getClientProperty(SELECTED_NODES) ?: emptyList()).mapNotNull { it.id }

internal val SELECTED_NODES = com.intellij.openapi.util.Key<List<ThinClientProjectViewNode>>("thinClient.projectView.selectedNodes")

/** The tree of a pane's nodes; invalidate drops the loaded nodes so that they are asked for again. */
class ThinClientTreeModel(val binding: ThinClientProjectViewPaneBinding) : DefaultTreeModel(DefaultMutableTreeNode(binding.model.name)) {
  fun invalidate() { (root as DefaultMutableTreeNode).removeAllChildren(); reload() }

  fun runOrInvokeLater(task: () -> Unit) { if (SwingUtilities.isEventDispatchThread()) task() else SwingUtilities.invokeLater(task) }

  fun refresh(paths: List<TreePath>, structure: Boolean) {
    for (path in paths) {
      val node = path.lastPathComponent as? DefaultMutableTreeNode ?: continue
      if (structure) nodeStructureChanged(node) else nodeChanged(node)
    }
  }
}

/** Stops at the node of the id given. */
class ThinClientTreeVisitor(val model: ThinClientProjectViewPaneModel, private val id: Int) : TreeVisitor {
  override fun visit(path: TreePath): TreeVisitor.Action {
    val node = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? ThinClientProjectViewNode
    return if (node?.id == id) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
  }
}

/** The tree component of a pane. */
class ThinClientProjectViewTree(val project: Project, model: TreeModel) : JTree(model)

/** Selects a file in a pane. */
internal class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath> {
    val tree = pane.tree ?: return Promises.cancelledPromise()
    return com.intellij.util.ui.tree.TreeUtil.promiseMakeVisible(tree, TreeVisitor { path ->
      val node = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? ThinClientProjectViewNode
      if (node?.virtualFile == file) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
    })
  }
}

/** Copy, cut, paste and delete in the pane; the nodes cut so far are marked until pasted or cleared. */
object ThinClientCopyPasteProvider :
  com.intellij.openapi.actionSystem.CopyProvider, com.intellij.openapi.actionSystem.CutProvider,
  com.intellij.openapi.actionSystem.PasteProvider, com.intellij.openapi.actionSystem.DeleteProvider {
  val cutMarker: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
}
