// Stand-in for an IDE module: a named part of a project that owns source files.
package com.intellij.openapi.module

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project

open class Module(private val name: String, val project: Project) : ComponentManager() {
  fun getName(): String = name
  val moduleFilePath: String get() = "$name.iml"
  override fun toString(): String = "Module($name)"
}
