/*
 * Checks that an application-level FrontendSettingsController and the child it creates for a
 * project write to separate FrontendSettingsStorageService instances. The same key keeps a
 * different value in each, and a key set only through the project controller is absent from
 * application storage.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.project.Project
import com.intellij.util.application
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class FrontendSettingsControllerTest {
  @Test
  fun `application and project controllers keep values in their own storage service`() {
    val appStorage = FrontendSettingsStorageService()
    val projectStorage = FrontendSettingsStorageService()
    // Both services are registered before the controllers exist, so each controller resolves its
    // own instance.
    application.registerService(FrontendSettingsStorageService::class.java, appStorage)
    val project = Project("p").apply { registerService(FrontendSettingsStorageService::class.java, projectStorage) }

    val appController = FrontendSettingsController()
    // createChild returns a nullable controller; the !! fails the test if no child is made.
    val projectController = appController.createChild(project)!!
    appController.setItem("theme", "dark")
    projectController.setItem("theme", "light")
    projectController.setItem("indent", "4")

    assertEquals("dark", appController.getItem("theme"))
    assertEquals("light", projectController.getItem("theme"))
    assertEquals("4", projectStorage.getValue("indent"))
    assertNull(appStorage.getValue("indent"))
  }
}
