// Stand-in for the IDE platform's virtual file: a file or directory named by its path.
package com.intellij.openapi.vfs

open class VirtualFile(val path: String) {
  override fun equals(other: Any?): Boolean = other is VirtualFile && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = path
}
