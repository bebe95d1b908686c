// Stand-in for the IDE's message dialogs: headless, a dialog prints its title and message to stderr, and a question is left unanswered (No).
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  const val YES = 0
  const val NO = 1
  const val OK = 0
  const val CANCEL = 1

  @JvmStatic fun showErrorDialog(message: String?, title: String?) {
    System.err.println("[$title] $message")
  }

  @JvmStatic fun showYesNoDialog(project: Project?, message: String, title: String): Int {
    System.err.println("[$title] $message")
    return NO
  }

  @JvmStatic fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    System.err.println("[$title] $message")
    return CANCEL
  }

  @JvmStatic fun getWarningIcon(): Icon? = null
}
