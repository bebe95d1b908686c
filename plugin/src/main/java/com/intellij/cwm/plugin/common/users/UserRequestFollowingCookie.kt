package com.intellij.cwm.plugin.common.users

/** Marks following requests that this client fires itself, so that their echo is not taken for a remote request. */
object UserRequestFollowingCookie {
  var isLocalChange: Boolean = false
    private set

  fun using(block: () -> Unit) {
    val before = isLocalChange
    isLocalChange = true
    try { block() } finally { isLocalChange = before }
  }
}
