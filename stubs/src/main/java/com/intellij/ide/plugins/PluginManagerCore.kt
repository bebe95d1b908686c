// Stand-in for the IDE platform's plug-in manager core: the IDE does not run from sources.
package com.intellij.ide.plugins

object PluginManagerCore {
  @JvmStatic fun isRunningFromSources(): Boolean = false
}
