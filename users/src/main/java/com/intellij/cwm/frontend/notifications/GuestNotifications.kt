/*
 * Groups what a guest is told about its session. Following stopped is only logged. Every other
 * show method goes through dialog, which shows an error dialog titled "Code With Me" and then runs
 * the optional callback. Methods taking a nullable message fall back to a fixed text when it is
 * null.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/** What a guest is told about its session; a dialog runs [onClose] when closed. */
object GuestNotifications {
  private val LOG = logger<GuestNotifications>()

  fun showFollowingStoppedNotification(project: Project) {
    LOG.info("$project: following stopped")
  }

  /**
   * onClose runs after showErrorDialog returns; a null onClose is skipped.
   */
  private fun dialog(message: String, onClose: (() -> Unit)?) {
    Messages.showErrorDialog(message, "Code With Me")
    onClose?.invoke()
  }

  fun showGuestLimitReachedDialog(onClose: (() -> Unit)? = null) = dialog("guest limit reached", onClose)
  fun showNoRetriesLeftDialog(onClose: (() -> Unit)? = null) = dialog("no retries left", onClose)
  fun showSessionNotFoundDialog(message: String, onClose: (() -> Unit)? = null) = dialog(message, onClose)
  /**
   * For example, null shows "connection declined", while any given message is shown as it is.
   */
  fun showCwmConnectionDeclinedDialog(message: String?, onClose: (() -> Unit)? = null) = dialog(message ?: "connection declined", onClose)
  fun showFreeSessionEndedDialog(onClose: (() -> Unit)? = null) = dialog("free session ended", onClose)
  fun showKickedByHostDialog(onClose: (() -> Unit)? = null) = dialog("kicked by the host", onClose)
  fun showSessionEndedByHostDialog(message: String?, onClose: (() -> Unit)? = null) = dialog(message ?: "session ended by the host", onClose)
  fun showCwmHostExitingDialog(message: String?, onClose: (() -> Unit)? = null) = dialog(message ?: "host exiting", onClose)
  fun showCwmErrorDialog(message: String, onClose: (() -> Unit)? = null) = dialog(message, onClose)
}
