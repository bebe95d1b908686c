package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import java.awt.Component

/** Where a Swing component is converted to a backend control. */
enum class BeConversionContext { LUX, POPUP, TREE_GRID, SCROLL_PANE }

/** How a converted component is tracked for the client [session]. */
class TrackOptions(val session: ClientAppSession, val trackChanges: Boolean = true, val conversionContext: BeConversionContext? = null) {
  val componentChangeTrack: Boolean get() = trackChanges
  val modelChangeTrack: Boolean get() = trackChanges
  var beforeModelChange: (() -> Unit)? = null
  var afterModelChange: (() -> Unit)? = null
  var modelChangeComponentProvider: (() -> Component?)? = null
}
