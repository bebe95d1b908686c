// Stand-in for the IDE platform's threading assertions: fails off the Swing event thread.
package com.intellij.util.concurrency

import javax.swing.SwingUtilities

object ThreadingAssertions {
  @JvmStatic fun assertEventDispatchThread() = check(SwingUtilities.isEventDispatchThread()) { "not on the event dispatch thread" }
}
