// Stand-in for an IDE module: a named part of a project that owns source files under its content roots.
package com.intellij.openapi.module

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

open class Module(private val name: String, val project: Project) : ComponentManager() {
  fun getName(): String = name
  val contentRoots: MutableList<VirtualFile> = CopyOnWriteArrayList()
  override fun toString(): String = "Module($name)"
}
