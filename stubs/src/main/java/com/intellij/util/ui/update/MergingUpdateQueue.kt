// Stand-in for the IDE platform's merging update queue: updates queued within the merging time span are merged (an update that can eat another replaces it), then run on the Swing thread.
package com.intellij.util.ui.update

import java.util.Timer
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.concurrent.schedule

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
}

open class MergingUpdateQueue(
  val name: String,
  @Volatile private var mergingTimeSpan: Int,
  private val isActive: Boolean,
  private val modalityStateComponent: JComponent?,
) {
  private val pending = mutableListOf<Update>()
  private val timer = Timer(name, true)
  private var scheduled = false

  fun setMergingTimeSpan(timeSpan: Int) { mergingTimeSpan = timeSpan }

  fun queue(update: Update) {
    synchronized(pending) {
      if (pending.none { it.canEat(update) }) {
        pending.removeAll { update.canEat(it) }
        pending += update
      }
      if (!isActive || scheduled) return
      scheduled = true
    }
    timer.schedule(mergingTimeSpan.toLong().coerceAtLeast(0)) { flush() }
  }

  private fun flush() {
    val toRun = synchronized(pending) { scheduled = false; pending.toList().also { pending.clear() } }
    SwingUtilities.invokeLater { toRun.forEach { it.run() } }
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent? = null
  }
}
