/*
 * Reports TURN failures as an Error, which catch blocks for Exception do not intercept.
 */
package com.intellij.platform.split.connection.network.turn

class TurnError(
  message: String?,
  cause: Throwable? = null,
) : Error(message, cause) {
}
