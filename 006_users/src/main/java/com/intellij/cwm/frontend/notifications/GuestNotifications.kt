package com.intellij.cwm.frontend.notifications

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

/** What a guest is told about its session. */
object GuestNotifications {
  private val LOG = logger<GuestNotifications>()

  fun showFollowingStoppedNotification(project: Project) {
    LOG.info("$project: following stopped")
  }
}
