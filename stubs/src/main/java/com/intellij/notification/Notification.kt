// Stand-in for the IDE platform's notification: a group, title, content and type.
package com.intellij.notification

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType)
