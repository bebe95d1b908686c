// Stand-in for the rd platform's settings controller: keeps setting values in the storage service of its project (or the application), and makes a controller per project.
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController
import com.intellij.util.application

abstract class RdSettingsController(project: Project?) : DelegatedSettingsController {
  protected val componentManager: ComponentManager = project ?: application

  abstract fun getStorageService(): RdSettingsStorageService

  abstract fun createProjectController(project: Project): DelegatedSettingsController

  override fun getItem(key: String): String? = getStorageService().getValue(key)

  override fun setItem(key: String, value: String?) = getStorageService().setValue(key, value)

  override fun createChild(container: ComponentManager): DelegatedSettingsController? = (container as? Project)?.let { createProjectController(it) }
}

/** The store of setting values that a settings controller reads and writes. */
interface RdSettingsStorageService {
  fun getValue(key: String): String?
  fun setValue(key: String, value: String?)
}
