package com.intellij.cwm.plugin.join

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's current shared session: its id and the data of the join link handed out for it. */
class BackendJoinLinkManager(val currentSessionId: String?, val joinLinkData: Any?) {
  companion object {
    fun getInstance(project: Project): BackendJoinLinkManager = project.service()
  }
}
