/*
 * Mirrors a shared user model on the client into the common UserManager state, and writes local
 * follow choices back to it. bindWithModel must be called before any other method, because it sets
 * the lateinit model. It then subscribes, for the service lifetime, to the model's users,
 * followers, follow target and request signals, and finally enables the session. Requests made
 * locally are fired inside UserRequestFollowingCookie.using, so the handlers for the same signals
 * return early instead of reacting to them.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

internal class ThinClientUserManager(project: Project) : UserManager(project) {
  companion object {
    private val logger = Logger.getInstance(ThinClientUserManager::class.java)
  }

  private lateinit var model: UserModel

  /**
   * Member actions are offered only when this process is not the controller.
   */
  override val cwmActionsAllowed get() = !FrontendProcessInfo.isController

  internal fun bindWithModel(userModel: UserModel) {
    this.model = userModel
    // Each connectable user's connected flag follows the model's connected property for as long as
    // that entry lives. A user with no entry in userProperties is left as it is.
    this.connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      model.userProperties[connectableUser.user.userId]?.connected?.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Users are registered with every match of notAllowedNameCharactersRegex removed from their
    // names, while the id and colour bucket stay the same.
    model.users.view(serviceLifetime) { lt, _, user -> registerUser(lt, user.sanitizeUser()) }
    model.followers.view(serviceLifetime) { lt, _, userId ->
      val user = model.users[userId] ?: error("$userId")
      logger.debug { "${user.userId.clientIdValue}${user.name}" }
      followersList.addUnique(lt, user)
    }
    model.follow.advise(serviceLifetime) { userId ->
      if (userId == null) logger.debug { "" } else logger.debug { "$userId" }
      // A null id, or an id not found in users, clears the lead.
      leadProperty.value = userId?.let { model.users[it] }
    }
    model.followingRequest.advise(serviceLifetime) {
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val requestedUser = model.users[it.userId] ?: error("${it.userId}")
      logger.debug { "${requestedUser.userId.clientIdValue}${requestedUser.name}" }
      UserNotifications.askForFollowOtherUser(project, requestedUser, it.force) { startFollowing(requestedUser) }
    }
    model.stopFollowingRequest.advise(serviceLifetime) {
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      // A stop request must name the local user, and any other id throws.
      if (me.value?.userId != it) error("")
      // notification is only required if the user is already following someone
      if (lead.value != null) {
        logger.debug { "" }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }
    model.followingRetarget.advise(serviceLifetime) {
      UserNotifications.showFollowingRetargetNotification(project, it.fromUser, it.toUser)
    }

    // Enabling the session is posted as a later event on the application queue, so it runs after
    // all the subscriptions above exist.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  private fun RdUserModel.sanitizeUser(): RdUserModel =
    RdUserModel(userId, name.replace(RdConstants.notAllowedNameCharactersRegex, ""), colorBucket)

  override fun jumpTo(user: RdUserModel) {
    logger.debug { "${user.userId}" }
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(backendUserModel: RdUserModel) {
    // Looks up the key whose value equals the given user. If no entry matches, or several do,
    // follow is set to null, which drops any current follow.
    model.follow.value = model.users.entries.singleOrNull { it.value == backendUserModel }?.key
    setRecentLead(Property(lead.value))
  }

  override fun stopFollowing() {
    // The current lead is captured before follow is cleared, so the recent lead records the user
    // being left.
    Property(lead.value).also {
      model.follow.value = null
      setRecentLead(it)
    }
  }

  fun requestFollowing(user: RdUserModel, force: Boolean) {
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  fun getUserById(id: RdUserId) = model.users[id]

  override fun getUserProperties(user: RdUserModel) = model.userProperties[user.userId]

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    val defaultActions = super.createUserActions(user)
    // Without an active unattended host session, only the default actions are returned. Host users
    // never get the kick action either.
    val session = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value ?: return defaultActions
    if (isHost(user)) return defaultActions
    return defaultActions + listOf(Separator(), createKickAction(session, user))
  }
}
