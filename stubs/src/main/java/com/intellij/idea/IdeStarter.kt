// Stand-in for the IDE's default starter: opens the IDE frame; here it prints the arguments it was started with.
package com.intellij.idea

import com.intellij.openapi.application.ModernApplicationStarter

open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean get() = false

  override suspend fun start(args: List<String>) {
    println("IDE started with " + args)
  }
}
