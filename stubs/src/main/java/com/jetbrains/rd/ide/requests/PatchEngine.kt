// Stand-in for the rd IDE's patch engine: nested accumulating sessions that collect changes and build them into a patch.
package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItem
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CopyOnWriteArrayList

interface PatchEngine {
  val hasActivePatch: Boolean
  fun softAssertThereIsNoActivePatch(reason: String)
  fun openAccumulatingSession(isUndoRedo: Boolean, changeScope: String, details: Any? = null): AutoCloseable
  fun closeCurrentSession(reason: String)
}

class RdPatchEngine : PatchEngine {
  class AccumulatingSession(val changeScope: String) {
    private val changes = CopyOnWriteArrayList<String>()
    internal val completed = CompletableDeferred<Unit>()

    fun addChange(change: String) { changes += change }

    fun pushChange(item: RdPatchItem) = addChange(item.toString())

    suspend fun awaitCompleted() = completed.await()

    fun buildPatchAndClear(): RdPatch = RdPatch(changeScope, changes.toList()).also { changes.clear() }
  }

  inner class ChangeAccumulatingSessionToken(val session: AccumulatingSession) : AutoCloseable {
    override fun close() { sessions.remove(session); session.completed.complete(Unit) }
  }

  private val sessions = CopyOnWriteArrayList<AccumulatingSession>()

  override val hasActivePatch: Boolean get() = sessions.isNotEmpty()
  val currentSession: AccumulatingSession? get() = sessions.lastOrNull()
  val currentChangeScope: AccumulatingSession get() = sessions.last()

  override fun softAssertThereIsNoActivePatch(reason: String) {
    if (hasActivePatch) System.err.println("patch engine: a patch is active ($reason)")
  }

  override fun openAccumulatingSession(isUndoRedo: Boolean, changeScope: String, details: Any?): ChangeAccumulatingSessionToken =
    ChangeAccumulatingSessionToken(AccumulatingSession(changeScope).also { sessions += it })

  override fun closeCurrentSession(reason: String) {
    sessions.lastOrNull()?.let { sessions.remove(it); it.completed.complete(Unit) }
  }
}
