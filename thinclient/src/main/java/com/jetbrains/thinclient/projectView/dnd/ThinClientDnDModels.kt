package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDTarget
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import java.awt.datatransfer.Transferable

/** What a drag in the project view carries: project-view items, or files of the client's file system. */
sealed class ThinClientDndAttachedObject {
  class ProjectViewItems(val name: String, val ids: List<Int>) : ThinClientDndAttachedObject()
  class LocalFiles(val filesTransferable: Transferable?) : ThinClientDndAttachedObject()
}

/** The drop target of a pane: accepts what a project-view drag carries. */
internal class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDTarget {
  override fun update(event: DnDEvent): Boolean = event.attachedObject is ThinClientDndAttachedObject
  override fun drop(event: DnDEvent) {}
}

/** The drag-and-drop actions scheduled on the backend of each pane, in order. */
internal val scheduledDndActions: MutableList<Pair<ThinClientProjectViewPane, AbstractRdProjectViewDndAction>> =
  java.util.concurrent.CopyOnWriteArrayList()

/** Schedules [request] to run on the pane's backend. */
internal fun scheduleRunDndActionOnBackend(request: AbstractRdProjectViewDndAction, pane: ThinClientProjectViewPane) {
  scheduledDndActions += pane to request
}
