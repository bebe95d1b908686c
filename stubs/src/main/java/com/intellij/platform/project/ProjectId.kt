// Stand-in for the IDE platform's project id: a project named by a value that can go over the wire.
package com.intellij.platform.project

import com.intellij.openapi.project.Project

data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = ProjectId(getName())
