package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.codeWithMe.model.RdUserModel

/** What the user is told about following. */
object UserNotifications {
  private val LOG = logger<UserNotifications>()

  /** A forced request is followed at once; otherwise the user is asked. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    if (force || Messages.showYesNoDialog(project, "${user.name} asks you to follow", "Follow") == Messages.YES) onAccept()
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) {
    LOG.info("$project: ${fromUser.name} follows ${toUser.name}, so you follow ${toUser.name} now")
  }
}
