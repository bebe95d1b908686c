// Stand-in for the IDE's application starter: a named entry point; starters are registered by command name.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import java.util.concurrent.ConcurrentHashMap

interface ApplicationStarter {
  val isHeadless: Boolean get() = true
  val requiredModality: Int get() = NOT_IN_EDT

  fun premain(args: List<String>) {}
  fun main(args: List<String>) {}
  fun canProcessExternalCommandLine(): Boolean = false
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    CliResult(1, "external command line not supported")

  companion object {
    const val NOT_IN_EDT: Int = 3
    private val starters = ConcurrentHashMap<String, ApplicationStarter>()

    // This stub looks starters up in an in-memory map, where the IDE platform uses its appStarter
    // extension point.
    fun register(commandName: String, starter: ApplicationStarter) { starters[commandName] = starter }
    fun findStarter(commandName: String): ApplicationStarter? = starters[commandName]
  }
}
