// Stand-in for the IDE platform's status text (the text an empty component shows) and the components that have one.
package com.intellij.util.ui

open class StatusText {
  var text: String = ""
}

interface ComponentWithEmptyText {
  val emptyText: StatusText
}
