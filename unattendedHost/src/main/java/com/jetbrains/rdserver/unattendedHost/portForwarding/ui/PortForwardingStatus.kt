/*
 * Models three states of a forwarded port: Pending, which supplies an icon and a message, Success,
 * and Error with an optional reason.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import javax.swing.Icon

/** State of a forwarded port as the port-forwarding table shows it. */
sealed class PortForwardingStatus {
  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon get() = AllIcons.General.Information
    /**
     * A null port leaves the message without a port number.
     */
    fun getMessage(forwardedPort: ForwardedPort?): String = "waiting for port " + (forwardedPort?.targetPortNumber ?: "")
  }

  object Success : PortForwardingStatus()

  class Error(val reason: String?) : PortForwardingStatus()
}
