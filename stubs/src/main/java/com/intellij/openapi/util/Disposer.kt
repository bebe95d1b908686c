// Stand-in for the IDE platform's Disposer: a parent-child tree of disposables, disposed children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  private val children = java.util.WeakHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @JvmStatic fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }
  /**
   * The debug name is ignored here, while the platform's Disposer gives it to the new disposable
   * for debugging.
   */
  @JvmStatic fun newDisposable(debugName: String): Disposable = newDisposable()

  @JvmStatic @Synchronized fun register(parent: Disposable, child: Disposable) {
    if (parent in disposed) dispose(child) else children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  @JvmStatic @Synchronized fun isDisposed(disposable: Disposable): Boolean = disposable in disposed

  @JvmStatic fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
