/*
 * Starts the application as an unattended host by handing off to another application starter. Each
 * entry point drops the first argument and strips remote-dev arguments through
 * UnattendedStarterUtil. It then picks a delegate starter by the first remaining argument, falling
 * back to IdeStarter. premain and start run the utility's setup before delegating, and start also
 * calls the beforeDelegatingInStart hook. External command lines go to CommandLineProcessor with
 * the same cleaned arguments.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.PortDefaults
import com.jetbrains.rdserver.ports.PortProvider
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  /**
   * Subclasses can override this port provider; it is only passed to UnattendedStarterUtil.start.
   */
  open val defaultPort: PortProvider = PortDefaults.RemoteDevUnattended

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val cleanedArguments = getCleanedArguments(args)
    return CommandLineProcessor.processExternalCommandLine(cleanedArguments, currentDirectory).future.await()
  }

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    var cleanedArguments = getCleanedArguments(args)

    getDelegateStarter(cleanedArguments).premain(cleanedArguments)
  }

  /**
   * Empty by default; runs after the utility setup and before the delegate starts, with the
   * cleaned arguments.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {
  }

  override suspend fun start(args: List<String>) {
    // Receives the arguments with only the first one dropped, before remote-dev arguments are
    // stripped.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))

    val cleanedArguments = getCleanedArguments(args)
    beforeDelegatingInStart(cleanedArguments)

    getDelegateStarter(cleanedArguments).run {
      // Modern starters run directly in the current coroutine; older starters run main in a
      // context chosen by requiredModality.
      if (this is ModernApplicationStarter) {
        this.start(cleanedArguments)
      }
      else {
        // Pick the coroutine context from the modality the delegate requires
        val context = when (requiredModality) {
          2 -> Dispatchers.EDT + ModalityState.any().asContextElement()
          ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
          else -> Dispatchers.EDT
        }
        withContext(context) {
          main(cleanedArguments)
        }
      }
    }
  }

  /**
   * For cleaned arguments ["foo", "x"], this looks up a starter named "foo"; an empty list or an
   * unknown name yields IdeStarter.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter {
    val executableName = args.getOrNull(0)
    if (executableName != null) {
      ApplicationStarter.findStarter(executableName)?.let { return it }
    }
    return IdeStarter()
  }

  override val isHeadless: Boolean = false

  override fun canProcessExternalCommandLine(): Boolean = true

  private fun getCleanedArguments(args: List<String>): List<String> {
    // For ["cmd", "a"], only ["a"] is passed to stripRemoteDevArguments.
    return UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()
  }
}
