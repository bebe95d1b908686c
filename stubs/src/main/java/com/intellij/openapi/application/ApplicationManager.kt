// Stand-in for the IDE's ApplicationManager: holds the one stand-in application.
package com.intellij.openapi.application

object ApplicationManager {
  private var application: Application = Application()

  @JvmStatic fun getApplication(): Application = application
  @JvmStatic fun setApplication(app: Application) { application = app }
}
