package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

/** This component as a UI model control carrying its visibility and enabled flag. */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = BeControl().also {
  it.visible.set(isVisible)
  it.enabled.set(isEnabled)
}
