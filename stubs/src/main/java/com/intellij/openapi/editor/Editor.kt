// Stand-in for the IDE platform's editor: a view of a document.
package com.intellij.openapi.editor

interface Editor {
  val document: Document
  val isDisposed: Boolean get() = false
}
