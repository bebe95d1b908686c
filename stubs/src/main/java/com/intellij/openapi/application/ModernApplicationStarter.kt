// Stand-in for the IDE's coroutine-based application starter: start() replaces main().
package com.intellij.openapi.application

import kotlinx.coroutines.runBlocking

abstract class ModernApplicationStarter : ApplicationStarter {
  final override fun main(args: List<String>) = runBlocking { start(args) }

  abstract suspend fun start(args: List<String>)
}
