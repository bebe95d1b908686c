/*
 * Walks an adapter's window depth first and gives each Swing child to the first registered binder
 * that accepts it. An accepted child is bound and its subtree skipped, even when binding returns
 * null. Any other container is walked into. Each binding's model is added to the adapter under the
 * same lifetime.
 */
package com.jetbrains.rdserver.lux.local

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import java.awt.Container
import javax.swing.JComponent

/** Binds the components of an adapter's window that a registered binder accepts. */
object LuxBackendLocalBindingManager {
  val binders: MutableList<LuxBackendLocalBinder> = mutableListOf()

  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {
    // With no binders nothing can be accepted, so the tree walk is skipped.
    if (binders.isEmpty()) return
    bindIn(lifetime, adapter.window, adapter)
  }

  private fun bindIn(lifetime: Lifetime, container: Container, adapter: LuxComponentAdapter) {
    for (child in container.components) {
      val binder = (child as? JComponent)?.let { c -> binders.find { it.accept(c, adapter) == LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE } }
      if (binder != null) {
        binder.bind(lifetime, child, adapter)?.let { adapter.addLocalComponent(lifetime, it.model) }
      }
      else if (child is Container) bindIn(lifetime, child, adapter)
    }
  }
}
