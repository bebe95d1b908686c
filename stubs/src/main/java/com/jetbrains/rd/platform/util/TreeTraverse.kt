// Stand-in for the rd platform's tree traversal: walks from a node up through its parents, or down through the nodes below a root, depth first.
package com.jetbrains.rd.platform.util

object TreeTraverse {
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)

  fun <T> descendantsDfs(root: T, children: (T) -> Sequence<T>): Sequence<T> = sequence {
    children(root).forEach { child ->
      yield(child)
      yieldAll(descendantsDfs(child, children))
    }
  }
}
