// Stand-in for the IDE platform's EDT executor: runs tasks on the Swing event thread.
package com.intellij.util.concurrency

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/**
 * Runs tasks through invokeLater; after shutdown, already queued tasks still run, yet termination
 * is reported at once.
 */
class EdtExecutorService private constructor() : AbstractExecutorService() {
  @Volatile private var shutdown = false

  override fun execute(command: Runnable) { if (!shutdown) SwingUtilities.invokeLater(command) }
  override fun shutdown() { shutdown = true }
  override fun shutdownNow(): MutableList<Runnable> = mutableListOf<Runnable>().also { shutdown = true }
  override fun isShutdown(): Boolean = shutdown
  override fun isTerminated(): Boolean = shutdown
  override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean = shutdown

  companion object {
    private val instance = EdtExecutorService()
    @JvmStatic fun getInstance(): EdtExecutorService = instance
  }
}
