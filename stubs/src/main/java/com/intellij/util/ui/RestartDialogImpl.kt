// Stand-in for the IDE platform's default restart dialog: tells the user (on stderr) that a restart is required and counts the times shown.
package com.intellij.util.ui

object RestartDialogImpl {
  @Volatile var timesShown: Int = 0
    private set

  @JvmStatic fun showRestartRequired() {
    timesShown++
    System.err.println("Restart required: restart the IDE to apply the changes")
  }
}
