// Stand-in for the IDE platform's facts about the frontend process: a plain guest frontend, not a controller.
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  var isController: Boolean = false
  var guest: Boolean = true

  fun isGuest(): Boolean = guest
}
