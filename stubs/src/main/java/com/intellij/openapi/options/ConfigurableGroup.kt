// Stand-in for the IDE's group of settings pages.
package com.intellij.openapi.options

interface ConfigurableGroup {
  fun getConfigurables(): Array<Configurable>
}
