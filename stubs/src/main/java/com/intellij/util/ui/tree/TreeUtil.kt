// Stand-in for the IDE platform's tree helpers: key actions, making a visited path visible and selecting a path.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import javax.swing.JTree
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

object TreeUtil {
  @JvmStatic fun installActions(tree: JTree) { tree.toggleClickCount = 2 }

  /** Walks the tree's model with [visitor] and expands the path it stopped at. */
  @JvmStatic fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val promise = AsyncPromise<TreePath>()
    fun walk(path: TreePath): TreePath? {
      when (visitor.visit(path)) {
        TreeVisitor.Action.INTERRUPT -> return path
        TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
        TreeVisitor.Action.CONTINUE -> {}
      }
      val node = path.lastPathComponent
      for (i in 0 until tree.model.getChildCount(node)) walk(path.pathByAddingChild(tree.model.getChild(node, i)))?.let { return it }
      return null
    }
    val found = tree.model.root?.let { walk(TreePath(it)) }
    if (found == null) promise.setError(NoSuchElementException("no path found")) else { tree.makeVisible(found); promise.setResult(found) }
    return promise
  }

  @JvmStatic fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
