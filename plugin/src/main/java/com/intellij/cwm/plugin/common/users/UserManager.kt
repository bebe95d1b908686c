package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

/** The users of a shared session as a project sees them: who is connected, who is me, whom I follow and who follows. */
abstract class UserManager(protected val project: Project) {
  protected val serviceLifetime: Lifetime = LifetimeDefinition()
  private val myConnectableUsers = ViewableMap<RdUserId, ConnectableUser>()
  val connectableUsers: IViewableMap<RdUserId, ConnectableUser> get() = myConnectableUsers

  /** The users who follow this one. */
  val followersList = ViewableList<RdUserModel>()
  protected val leadProperty = Property<RdUserModel?>(null)
  /** The user this one follows. */
  val lead: IPropertyView<RdUserModel?> get() = leadProperty
  var recentLead: IPropertyView<RdUserModel?> = Property(null)
    private set
  val me = Property<RdUserModel?>(null)
  val sessionEnabledProperty = Property(false)

  open val cwmActionsAllowed: Boolean get() = true

  /** Adds the user while [lifetime] lasts; the user of the client this thread works for becomes [me]. */
  fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    myConnectableUsers[user.userId] = ConnectableUser(user, Property(false))
    if (user.userId.clientIdValue == ClientId.current.value) me.set(user)
    lifetime.onTermination {
      myConnectableUsers.remove(user.userId)
      if (me.value == user) me.set(null)
    }
  }

  protected fun setRecentLead(lead: IPropertyView<RdUserModel?>) {
    recentLead = lead
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(backendUserModel: RdUserModel)
  abstract fun stopFollowing()
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  /** Follow or stop following, and jump to, for any user but me. */
  open fun createUserActions(user: RdUserModel): List<AnAction> {
    if (!cwmActionsAllowed || user == me.value) return emptyList()
    val follow = if (lead.value == user) action("Stop Following") { stopFollowing() } else action("Follow") { startFollowing(user) }
    return listOf(follow, action("Jump To") { jumpTo(user) })
  }

  /** Ends the user's client session (the one of the user's client id) through the session manager; offered while [session] controls the host. */
  fun createKickAction(session: ClientSession, user: RdUserModel): AnAction = action("Kick ${user.name}") {
    ClientSessionsManager.getAppSession(ClientId(user.userId.clientIdValue))?.let {
      CwmSessionManager.getInstance(project).disconnectClient(it, GuestTerminationReasonsData.KICKED_BY_HOST)
    }
  }

  private fun action(text: String, perform: () -> Unit) = object : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) = perform()
  }
}

fun isHost(user: RdUserModel): Boolean = user.userId.clientIdValue == ClientId.localId.value
