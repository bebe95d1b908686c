// Stand-in for the IDE platform's status text (the text an empty component shows) and the components that have one.
package com.intellij.util.ui

open class StatusText {
  private var text: String = ""

  fun getText(): String = text

  fun setText(text: String?): StatusText = apply { this.text = text ?: "" }
}

interface ComponentWithEmptyText {
  val emptyText: StatusText
}
