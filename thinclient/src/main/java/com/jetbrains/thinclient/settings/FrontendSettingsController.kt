/*
 * Provides a frontend settings controller that reads its storage service from the component
 * manager. Each project-level controller is a new instance bound to its project, while the
 * no-argument form leaves the project null.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController
import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsController

class FrontendSettingsController(project: Project? = null) : RdSettingsController(project) {

  override fun getStorageService(): FrontendSettingsStorageService = componentManager.service()

  override fun createProjectController(project: Project): DelegatedSettingsController = FrontendSettingsController(project)
}
