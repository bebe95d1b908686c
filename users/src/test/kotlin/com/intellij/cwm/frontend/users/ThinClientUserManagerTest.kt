/*
 * Checks ThinClientUserManager bound to a UserModel of three users: host, whose id is the local
 * client id; me, as guest-1; and other, as guest-2, who is not connected and is listed in
 * followers. Binding runs under me's ClientId. Every followingRequest, stopFollowingRequest and
 * jumpTo the model fires is recorded in fired, so the tests check both the manager's state and
 * what it sent. JUnit 5 creates a new test instance for each method, so model, fired and manager
 * start fresh in every test.
 */
package com.intellij.cwm.frontend.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.cwm.plugin.join.CwmSessionManagerImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ThinClientUserManagerTest {
  private val host = RdUserModel(RdUserId(ClientId.localId.value), "Ann", 0)
  /**
   * The name holds a control character; the first test expects it removed.
   */
  private val me = RdUserModel(RdUserId("guest-1"), "Bob\u0007", 1)
  private val other = RdUserModel(RdUserId("guest-2"), "Cid", 2)
  private val model = UserModel().apply {
    for (user in listOf(host, me, other)) {
      users[user.userId] = user
      // Only other is marked as not connected.
      userProperties[user.userId] = RdUserProperties().apply { connected.set(user != other) }
    }
    followers[other.userId] = other.userId
  }
  private val fired = mutableListOf<Any>()
  private val manager = ThinClientUserManager(Project().apply { registerService(CwmSessionManager::class.java, CwmSessionManagerImpl()) }).also {
    model.followingRequest.advise(Lifetime.Eternal) { request -> fired += request }
    model.stopFollowingRequest.advise(Lifetime.Eternal) { id -> fired += id }
    model.jumpTo.advise(Lifetime.Eternal) { id -> fired += id }
    // Bound under me's ClientId, so the manager takes me as its own user.
    ClientId.withClientId(ClientId(me.userId.clientIdValue)) { it.bindWithModel(model) }
  }

  @Test
  fun `binding registers the users with names cleaned, me, followers and connection state`() {
    assertEquals(listOf("Ann", "Bob", "Cid"), manager.connectableUsers.values.map { it.user.name })
    assertEquals("Bob", manager.me.value?.name)
    assertEquals(listOf(other), manager.followersList)
    assertEquals(listOf(true, true, false), manager.connectableUsers.values.map { it.connected.value })
  }

  @Test
  fun `following follows the model, and local requests are fired but not answered`() {
    // requestFollowing only fires a request; lead stays null until the model answers.
    manager.requestFollowing(host, false)
    assertNull(manager.lead.value)
    // A request fired on the model with true sets lead to other, and the listener records it too.
    model.followingRequest.fire(RdUserFollowingRequest(other.userId, true))
    assertEquals(other, manager.lead.value)
    manager.startFollowing(host)
    assertEquals(host, manager.lead.value)
    // Stopping clears the model's follow value and keeps the previous lead, host, as recentLead.
    manager.stopFollowing()
    assertNull(model.follow.value)
    assertEquals(host, manager.recentLead.value)
    manager.requestStopFollowing(other)
    // Expected order: host's request with false, the model-fired request for other, then other's
    // id from requestStopFollowing.
    assertEquals(listOf(RdUserFollowingRequest(host.userId, false), RdUserFollowingRequest(other.userId, true), other.userId), fired)
  }

  @Test
  fun `jumpTo fires the user's id`() {
    manager.jumpTo(other)
    // Only the user's id is fired.
    assertEquals(listOf<Any>(other.userId), fired)
  }

  @Test
  fun `users are looked up by id in the model`() {
    assertEquals(other, manager.getUserById(other.userId))
    // An unknown id gives null.
    assertNull(manager.getUserById(RdUserId("nobody")))
  }

  @Test
  fun `a user's properties come from the model`() {
    assertEquals(false, manager.getUserProperties(other)?.connected?.value)
  }

  @Test
  fun `a guest's actions end with the kick action while a control session is there, the host's do not, and a kick ends that guest's session alone`() {
    // The control session belongs to guest-1, the id of me.
    val control = ThinClientUnattendedHostControlHost.ControlModel().apply { session.set(ClientSession(ClientId("guest-1"))) }
    application.registerService(ThinClientUnattendedHostControlHost::class.java, ThinClientUnattendedHostControlHost().apply {
      session.set(ThinClientUnattendedHostControlHost.ControlSession(control))
    })
    // The kick entry appears for a guest but not for the host while a control session is
    // registered.
    assertEquals("[Follow, Jump To, Separator, Kick Cid]", manager.createUserActions(other).toString())
    assertEquals("[Follow, Jump To]", manager.createUserActions(host).toString())
    val sessions = listOf(me, other).map { ClientAppSession(ClientId(it.userId.clientIdValue)) }
    // Running the last action, the kick, disposes only other's session, so me stays open: [false,
    // true].
    manager.createUserActions(other).last().actionPerformed(AnActionEvent())
    assertEquals(listOf(false, true), sessions.map { it.isDisposed })
  }
}
