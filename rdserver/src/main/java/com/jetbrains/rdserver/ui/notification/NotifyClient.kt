/*
 * Queues notifications per client id until take hands over the whole batch and empties that
 * client's queue.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.codeWithMe.ClientId
import com.intellij.notification.Notification
import com.intellij.openapi.client.ClientSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Notifications routed to guests, kept per client until its frontend takes them. */
object GuestNotifications {
  internal val pending = ConcurrentHashMap<ClientId, MutableList<Notification>>()

  /**
   * A client with nothing queued gets an empty list.
   */
  fun take(clientId: ClientId): List<Notification> = pending.remove(clientId).orEmpty()
}

internal fun notifyClient(notification: Notification, session: ClientSession) {
  // A client's first notification creates its list; later ones are appended in order.
  GuestNotifications.pending.computeIfAbsent(session.clientId) { CopyOnWriteArrayList() }.add(notification)
}
