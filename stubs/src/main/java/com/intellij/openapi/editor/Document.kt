// Stand-in for the IDE platform's document: the editable text of a file.
package com.intellij.openapi.editor

open class Document(text: CharSequence) {
  @Volatile private var chars: String = text.toString()

  fun getText(): String = chars

  fun setText(text: CharSequence) { chars = text.toString() }
}
