// Stand-in for the IDE platform's restart dialog: asks the user to restart after a change that needs it.
package com.intellij.util.ui

interface RestartDialog {
  fun showRestartRequired()
}
