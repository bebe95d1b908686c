// Stand-in for the IDE platform's action presentation: text, description, enabled and visible state that an action's update sets.
package com.intellij.openapi.actionSystem

class Presentation(var text: String? = null) {
  var description: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
}
