// Stand-in for the IDE's settings-dialog service (a registered service); shows nothing.
package com.intellij.openapi.options

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

open class ShowSettingsUtil {
  open fun showSettingsDialog(project: Project?, vararg groups: ConfigurableGroup) {}
  open fun editConfigurable(project: Project?, configurable: Configurable): Boolean = false

  companion object {
    @JvmStatic fun getInstance(): ShowSettingsUtil = service()
  }
}
