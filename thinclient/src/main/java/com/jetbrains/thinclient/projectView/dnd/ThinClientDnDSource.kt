/*
 * Makes selected project view nodes draggable. A drag starts only when the selection holds nodes
 * with ids, and it carries the first node's name and every id. The drag label comes from that
 * name, or from the file list for local files. If a drag ends with no target accepting it and the
 * mouse is outside the IDE window, the backend is asked to copy those nodes to the client file
 * system; the check runs on the EDT and the request on a background dispatcher.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rdclient.projectView.DnDClientSource
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.dnd.DragSourceDropEvent
import java.io.File
import java.io.IOException
import javax.swing.SwingUtilities

internal class ThinClientDnDSource(private val pane: ThinClientProjectViewPane) : DnDClientSource(pane) {
  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean {
    // Checks only for a non-empty selection; startDragging still returns null when no selected
    // node is a ThinClientProjectViewNode with an id.
    return pane.selectedUserObjects.any()
  }

  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? {
    val nodes = pane.selectedUserObjects.mapNotNull { it as? ThinClientProjectViewNode }
    if (nodes.isEmpty()) return null
    // The drag label uses only the first node's name, even when several nodes are selected.
    val name = nodes.first().name
    // Nodes without an id are left out; if none remain, no drag starts.
    val ids = nodes.mapNotNull { it.id }
    return if (ids.any()) DnDDragStartBean(ThinClientDndAttachedObject.ProjectViewItems(name, ids)) else null
  }

  override fun getName(bean: DnDDragStartBean): String? {
    return when (val data = bean.attachedObject) {
      is ThinClientDndAttachedObject.ProjectViewItems -> {
        data.name
      }
      is ThinClientDndAttachedObject.LocalFiles -> {
        getCopiedFileName(data)
      }
      else -> null
    }
  }

  override fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {
    if (dragEvent == null || dropEvent == null) return
    // A drop accepted by some target needs no copy to the client file system.
    if (dropEvent.dropSuccess) return
    val data =(dragEvent.attachedObject as? ThinClientDndAttachedObject.ProjectViewItems) ?: return
    pane.binding.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      val mouseLocation = dropEvent.location ?: return@launch
      val rootPane = SwingUtilities.getRootPane(pane.tree) ?: return@launch
      // Converts mouseLocation in place, so the containment check below uses root pane
      // coordinates.
      SwingUtilities.convertPointFromScreen(mouseLocation, rootPane)
      if (rootPane.contains(mouseLocation)) return@launch // Dropped back inside the IDE window
      val request = createProjectViewToClientFsDndRequest(data) ?: return@launch
      withContext(Dispatchers.Default) {
        scheduleRunDndActionOnBackend(request, pane)
      }
    }
  }

  internal fun createProjectViewToClientFsDndRequest(source: ThinClientDndAttachedObject.ProjectViewItems): AbstractRdProjectViewDndAction? {
    // Builds a Copy action with no ordering for all dragged ids.
    return DndFileFromBackendToClientFs(source.ids, RdDndActionType.Copy, RdDndOrderType.None)
  }

  private fun getCopiedFileName(data: ThinClientDndAttachedObject.LocalFiles): String? {
    val transferable = data.filesTransferable
    val files = try {
      if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        // An unsupported flavor, a read failure or a non-list result gives null, which falls back
        // to the generic label.
        transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<*>? else null
    } catch (e: UnsupportedFlavorException) {
      null
    } catch (e: IOException) {
      null
    }
    if (files.isNullOrEmpty()) {
      return PlatformFrontendSplitBundle.message("rdct.projectViewPane.dnd.drag.to.client.fs.text.file")
    }
    // For example, three files whose first is a.txt pass the name a.txt and a count of 2 for the
    // others.
    return PlatformFrontendSplitBundle.message("rdct.projectViewPane.dnd.drag.to.client.fs.text.file.with.more.files", (files.first() as File).name, files.count() - 1)
  }
}
