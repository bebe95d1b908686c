// Stand-in for the IDE platform's application executors: one shared pool of daemon threads.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  private val service: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "app-pool").apply { isDaemon = true } }

  @JvmStatic fun getAppExecutorService(): ExecutorService = service
}
