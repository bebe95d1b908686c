// Stand-in for the IDE's settings page: a named page whose UI resources can be released.
package com.intellij.openapi.options

interface Configurable {
  fun getDisplayName(): String
  fun disposeUIResources() {}
}
