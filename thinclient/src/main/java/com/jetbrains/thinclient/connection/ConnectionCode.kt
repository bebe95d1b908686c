package com.jetbrains.thinclient.connection

/** How a frontend's connection went, as the process exit code tells it. */
enum class ConnectionCode {
  CONNECTING, CONNECTED, WAITING_FOR_APPROVAL, RESTORING, GUEST_LIMIT_REACHED, HOST_EXIT, NO_RETRIES_LEFT, SESSION_NOT_FOUND,
  CONNECTION_DECLINED, FREE_SESSION_ENDED, KICKED_BY_HOST, SESSION_ENDED_BY_HOST, CWM_HOST_EXITING, OTHER_CONTROLLER_LAUNCHED, ERROR, OTHERS;

  fun toExitCode(): Int = ordinal

  companion object {
    fun fromExitCode(exitCode: Int): ConnectionCode = entries.getOrElse(exitCode) { OTHERS }
  }
}
