// Stand-in for the IDE platform's LowMemoryWatcher: keeps registered listeners and runs them when a low-memory signal is given.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

class LowMemoryWatcher private constructor(private val runnable: Runnable) {
  fun stop() { watchers.remove(this) }

  companion object {
    private val watchers = CopyOnWriteArrayList<LowMemoryWatcher>()

    @JvmStatic
    fun register(runnable: Runnable): LowMemoryWatcher = LowMemoryWatcher(runnable).also { watchers += it }

    /** The signal that the IDE gives when memory runs low: runs every registered listener. */
    @JvmStatic
    fun onLowMemorySignalReceived() { for (watcher in watchers) watcher.runnable.run() }
  }
}
