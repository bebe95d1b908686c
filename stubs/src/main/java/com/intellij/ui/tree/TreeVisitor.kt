// Stand-in for the IDE platform's tree visitor and async tree model: a visitor says how to go on at each path; the model walks its tree with it and gives the path it stopped at.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

fun interface TreeVisitor {
  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  fun visit(path: TreePath): Action
}

class AsyncTreeModel(private val model: TreeModel, private val showLoadingNode: Boolean, parent: Disposable) : TreeModel by model {
  /** Walks the tree depth first; the result is the path where the visitor interrupted, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promises.resolvedPromise(walkTree(model, visitor))
}

/** Walks [model] depth first from its root with [visitor]; the result is the path where the visitor interrupted, or null. */
internal fun walkTree(model: TreeModel, visitor: TreeVisitor): TreePath? {
  fun walk(path: TreePath): TreePath? {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path
      TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
      TreeVisitor.Action.CONTINUE -> {}
    }
    val node = path.lastPathComponent
    for (i in 0 until model.getChildCount(node)) walk(path.pathByAddingChild(model.getChild(node, i)))?.let { return it }
    return null
  }
  return model.root?.let { walk(TreePath(it)) }
}

/** Keeps a selection from being lost when the selected node goes away. */
class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(e: TreeSelectionEvent) {}
}
