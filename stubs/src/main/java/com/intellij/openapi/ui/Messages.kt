// Stand-in for the IDE's message dialogs: headless, an error dialog prints its title and message to stderr.
package com.intellij.openapi.ui

object Messages {
  @JvmStatic fun showErrorDialog(message: String?, title: String?) {
    System.err.println("[$title] $message")
  }
}
