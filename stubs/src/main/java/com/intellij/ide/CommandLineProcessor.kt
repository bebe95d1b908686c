// Stand-in for the IDE's processor of an external command line: hands the arguments to the starter registered for the first one.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationStarter
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking

object CommandLineProcessor {
  class CommandLineProcessorResult(val future: CompletableFuture<CliResult>)

  @JvmStatic
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val starter = args.firstOrNull()?.let { ApplicationStarter.findStarter(it) }
    val future = if (starter == null || !starter.canProcessExternalCommandLine()) {
      CompletableFuture.completedFuture(CliResult(1, "no starter for " + args.firstOrNull()))
    }
    else {
      CompletableFuture.supplyAsync { runBlocking { starter.processExternalCommandLine(args, currentDirectory) } }
    }
    return CommandLineProcessorResult(future)
  }
}
