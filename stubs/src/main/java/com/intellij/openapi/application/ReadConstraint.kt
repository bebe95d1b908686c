// Stand-in for the IDE platform's read-action constraint: a condition (documents committed) a read action waits for.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint private constructor(val project: Project) {
  companion object {
    @JvmStatic fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint(project)
  }
}
