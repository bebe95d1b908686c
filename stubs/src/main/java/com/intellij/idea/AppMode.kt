// Stand-in for the IDE platform's application mode: a plain IDE, not a remote-development host.
package com.intellij.idea

object AppMode {
  @JvmStatic fun isRemoteDevHost(): Boolean = false
}
