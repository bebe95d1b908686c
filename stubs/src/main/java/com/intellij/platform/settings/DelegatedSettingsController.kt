// Stand-in for the IDE platform's delegated settings controller: reads and writes setting values by key, and gives a child controller for a project.
package com.intellij.platform.settings

import com.intellij.openapi.components.ComponentManager

interface DelegatedSettingsController {
  fun getItem(key: String): String?
  fun setItem(key: String, value: String?)
  fun createChild(container: ComponentManager): DelegatedSettingsController?
}
