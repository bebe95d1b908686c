// Stand-in for the IDE platform's notification router: gets a notification first and answers whether it took it.
package com.intellij.notification

import com.intellij.openapi.project.Project

interface NotificationRouter {
  fun routeNotification(notification: Notification, project: Project?): Boolean
}
