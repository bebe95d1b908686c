// Stand-in for the IDE's restarter: keeps the arguments for a later restart.
package com.intellij.util

object Restarter {
  @Volatile private var mainAppArgs: List<String> = emptyList()
  @JvmStatic fun setMainAppArgs(args: List<String>) { mainAppArgs = args }
}
