// Stand-in for an IDE project: a named service registry.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

open class Project(private val name: String = "project") : ComponentManager() {
  fun getName(): String = name
  var isDisposed: Boolean = false
    private set
  override fun dispose() { isDisposed = true; super.dispose() }
  override fun toString(): String = "Project($name)"
}
