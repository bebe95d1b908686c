/*
 * Builds a guest frontend whose user manager is bound to a users model holding a host, this guest
 * and further guests, then runs jobs against it. The jobs cover following and stopping, jumping,
 * lookup by id, connection properties and per-user actions. Signals that the manager fires on the
 * model are collected in order, so each job can print them after the manager's state. Every job
 * builds a new GuestFrontend, which also registers an unattended-host control service on the
 * application.
 */
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.frontend.users.ThinClientUserManager
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.cwm.plugin.join.CwmSessionManagerImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

/**
 * A guest frontend bound to the users model that the host sends: the names given are the host, this guest, then other guests;
 * the last guest follows this one. What the frontend fires on the model is kept in [fired].
 */
internal class GuestFrontend(names: List<String>) {
  /**
   * Matches the id given to the second name, so the second user is this guest.
   */
  val me = ClientId("guest-1")
  val model = UserModel()
  val manager = ThinClientUserManager(Project("frontend").apply { registerService(CwmSessionManager::class.java, CwmSessionManagerImpl()) })
  val fired = mutableListOf<String>()
  val users: List<RdUserModel>

  init {
    require(names.size >= 3) { "give three or more user names: the host, this guest, other guests" }
    // Ids follow position: the host gets the local client id and user i gets "guest-i". Names [h,
    // a, b] give local, guest-1, guest-2, with i passed as the third value.
    users = names.mapIndexed { i, name -> RdUserModel(RdUserId(if (i == 0) ClientId.localId.value else "guest-$i"), name, i) }
    for (user in users) {
      model.users[user.userId] = user
      // Every user starts out marked as connected.
      model.userProperties[user.userId] = RdUserProperties().apply { connected.set(true) }
    }
    model.followers[users.last().userId] = users.last().userId
    // These subscriptions are made before binding, so fired also records anything the bind itself
    // sends.
    model.followingRequest.advise(Lifetime.Eternal) { fired += "followingRequest ${it.userId.clientIdValue} force=${it.force}" }
    model.stopFollowingRequest.advise(Lifetime.Eternal) { fired += "stopFollowingRequest ${it.clientIdValue}" }
    model.jumpTo.advise(Lifetime.Eternal) { fired += "jumpTo ${it.clientIdValue}" }
    // The control session wraps a client session for this guest and is registered on the
    // application before binding.
    val control = ThinClientUnattendedHostControlHost.ControlModel().apply { session.set(ClientSession(me)) }
    application.registerService(ThinClientUnattendedHostControlHost::class.java, ThinClientUnattendedHostControlHost().apply {
      session.set(ThinClientUnattendedHostControlHost.ControlSession(control))
    })
    // Binding runs with this guest as the current client id.
    ClientId.withClientId(me) { manager.bindWithModel(model) }
  }

  /**
   * connected lists only users whose connected flag is still true.
   */
  fun state(): String = "me=${manager.me.value?.name} lead=${manager.lead.value?.name} recentLead=${manager.recentLead.value?.name} " +
                        "followers=${manager.followersList.map { it.name }} connected=" +
                        manager.connectableUsers.values.filter { it.connected.value }.map { it.user.name }
}

val jobs006: Map<String, (List<String>) -> Any?> = mapOf(
  "users-bind" to { args -> GuestFrontend(args).state() },
  "users-follow" to { args ->
    val frontend = GuestFrontend(args)
    val lines = mutableListOf<String>()
    // The steps run in a fixed order and each state line is taken right after its step; the fired
    // signals are appended after all of them.
    frontend.manager.requestFollowing(frontend.users[0], false)
    lines += "requested to follow ${frontend.users[0].name}: ${frontend.state()}"
    frontend.model.followingRequest.fire(RdUserFollowingRequest(frontend.users.last().userId, true))
    lines += "${frontend.users.last().name} made us follow: ${frontend.state()}"
    frontend.manager.startFollowing(frontend.users[0])
    lines += "started following ${frontend.users[0].name}: ${frontend.state()}"
    frontend.manager.stopFollowing()
    lines += "stopped following: ${frontend.state()}"
    frontend.manager.requestStopFollowing(frontend.users.last())
    (lines + frontend.fired).joinToString("\n")
  },
  "users-jump" to { args ->
    val frontend = GuestFrontend(args)
    // Jumps to every user, including this guest, so fired shows which jumps reach the model.
    frontend.users.forEach { frontend.manager.jumpTo(it) }
    frontend.fired.joinToString("\n")
  },
  "users-get" to { args ->
    val frontend = GuestFrontend(args)
    (frontend.users.map { it.userId } + RdUserId("nobody")).joinToString("\n") { "${it.clientIdValue}: ${frontend.manager.getUserById(it)}" }
  },
  "users-properties" to { args ->
    val frontend = GuestFrontend(args)
    // Clears the last user's connected flag before anything is read, so the output shows how the
    // manager reflects the change.
    frontend.model.userProperties[frontend.users.last().userId]!!.connected.set(false)
    frontend.users.joinToString("\n") { "${it.name}: connected=${frontend.manager.getUserProperties(it)?.connected?.value}" } +
    "\n" + frontend.state()
  },
  "users-actions" to { args ->
    val frontend = GuestFrontend(args)
    // Each user has a client session; the last guest is kicked.
    frontend.users.forEach { ClientAppSession(ClientId(it.userId.clientIdValue)) }
    // The actions are created before anyone is kicked, so every user's list reflects the state
    // with all sessions open.
    val lines = frontend.users.map { "${it.name}: ${frontend.manager.createUserActions(it)}" }
    frontend.manager.createUserActions(frontend.users.last()).last().actionPerformed(AnActionEvent())
    // A user counts as still open when the sessions manager still has an app session for that
    // client id.
    val open = frontend.users.filter { ClientSessionsManager.getAppSession(ClientId(it.userId.clientIdValue)) != null }.map { it.name }
    (lines + "kicked ${frontend.users.last().name}; client sessions still open: $open").joinToString("\n")
  },
)
