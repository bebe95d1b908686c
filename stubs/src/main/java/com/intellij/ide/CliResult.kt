// Stand-in for the IDE's result of a command line handled by a running IDE: an exit code and a message.
package com.intellij.ide

data class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}
