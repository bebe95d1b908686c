package com.jetbrains.thinclient.connection.messages

import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

/** The text a guest is shown for a declined connection. */
class ConnectionErrorMessage(private val reason: ConnectionDeclineReason) {
  fun text(): String = PlatformFrontendSplitBundle.message("connection.declined.${reason.name}")
}
