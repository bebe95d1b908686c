// Stand-in for the IDE's project manager (a registered service): holds the default project.
package com.intellij.openapi.project

open class ProjectManager {
  private val defaultProject = Project("default")
  open fun getDefaultProject(): Project = defaultProject
}
