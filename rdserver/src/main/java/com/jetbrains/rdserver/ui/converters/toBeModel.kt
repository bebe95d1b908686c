package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** The backend control model of a Swing component. */
fun JComponent.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
  BeControl().also { it.enabled.set(isEnabled); it.visible.set(isVisible); it.tooltip.set(toolTipText) }
