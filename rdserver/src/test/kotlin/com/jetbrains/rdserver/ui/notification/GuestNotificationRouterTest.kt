/*
 * Checks that GuestNotificationRouter returns false for a notification routed under the local
 * client and true under a guest. A guest's notifications, even those with a null project, are kept
 * for GuestNotifications.take in the order they were routed. The host's queue comes back empty.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.codeWithMe.ClientId
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GuestNotificationRouterTest {
  @Test
  fun `the host keeps its notifications, a guest's go to its client`() {
    val router = GuestNotificationRouter()
    val project = Project("p")
    val first = Notification("g", "Build", "done", NotificationType.INFORMATION)
    val second = Notification("g", "Tests", "failed", NotificationType.ERROR)
    val guest = ClientId("guest-7")
    // Under the host client the router returns false and queues nothing.
    assertFalse(router.routeNotification(first, project))
    assertTrue(ClientId.withClientId(guest) { router.routeNotification(first, project) })
    assertTrue(ClientId.withClientId(guest) { router.routeNotification(second, null) })
    // take returns both notifications in the order they were routed.
    assertEquals(listOf(first, second), GuestNotifications.take(guest))
    assertEquals(emptyList<Notification>(), GuestNotifications.take(ClientId.localId))
  }
}
