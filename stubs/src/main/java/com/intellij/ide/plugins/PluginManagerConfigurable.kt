// Stand-in for the IDE's plugin manager page: a settings page with no UI of its own.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable

open class PluginManagerConfigurable : Configurable {
  override fun getDisplayName(): String = "Plugins"
}
