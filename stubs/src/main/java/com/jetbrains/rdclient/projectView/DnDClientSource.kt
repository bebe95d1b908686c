// Stand-in for the frontend's project-view drag source: drags the pane's selection; names a drag by its bean.
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import java.awt.Point

open class DnDClientSource(private val pane: AbstractProjectViewPane) : DnDSource {
  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean = pane.selectedUserObjects.isNotEmpty()
  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? =
    pane.selectedUserObjects.firstOrNull()?.let { DnDDragStartBean(it) }
  open fun getName(bean: DnDDragStartBean): String? = bean.attachedObject.toString()
}
