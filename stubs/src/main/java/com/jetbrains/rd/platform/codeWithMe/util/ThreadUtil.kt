// Stand-in for the rd platform's thread helpers: stop a thread and wait for it.
package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  @JvmStatic fun gracefullyJoinThread(thread: Thread, timeoutMs: Long = 1000) {
    thread.interrupt()
    thread.join(timeoutMs)
  }
}
