// Stand-in for the rd platform's protocol id of a project: named after the project.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

val Project.orCreateRdProjectId: RdProjectId get() = RdProjectId(getName())
