// Stand-in for the IDE platform's tree helpers: key actions, making a visited path visible and selecting a path.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.tree.walkTree
import javax.swing.JTree
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

object TreeUtil {
  @JvmStatic fun installActions(tree: JTree) { tree.toggleClickCount = 2 }

  /** Walks the tree's model with [visitor] and expands the path it stopped at. */
  @JvmStatic fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val promise = AsyncPromise<TreePath>()
    val found = walkTree(tree.model, visitor)
    if (found == null) promise.setError(NoSuchElementException("no path found")) else { tree.makeVisible(found); promise.setResult(found) }
    return promise
  }

  @JvmStatic fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
