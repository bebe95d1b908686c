/*
 * Decides where a notification goes. When the resolved client session is local, it declines by
 * returning false; otherwise it passes the notification and session to notifyClient and returns
 * true.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationRouter
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.application

class GuestNotificationRouter : NotificationRouter {
    override fun routeNotification(notification: Notification, project: Project?): Boolean {
        // Prefer the project's current session, falling back to the application-level one
        val currentSession = if (project != null)
            ClientSessionsUtil.getCurrentSession(project)
                ?: ClientSessionsUtil.getCurrentSession(application)
        else
            ClientSessionsUtil.getCurrentSession(application)

        // The returned Boolean tells the caller whether this router handled the notification, so a
        // local session leaves it to other handling.
        if (currentSession.isLocal) {
            return false
        } else {
            notifyClient(notification, currentSession)
            return true
        }
    }
}
