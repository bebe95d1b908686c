package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Follows a component's properties into its UI model control. */
object ComponentPropertiesTrackerUtil {
  /** Copies the enabled flag, visibility and tooltip, and follows their changes while [lifetime] lasts. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    val update = {
      control.enabled.set(component.isEnabled)
      control.visible.set(component.isVisible)
      control.tooltip.set(component.toolTipText)
    }
    update()
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { update() }
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(listener) }, { component.removePropertyChangeListener(listener) })
  }

  /** Hands [handler] the client property [name] now and on each change while [lifetime] lasts. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    handler(component.getClientProperty(name))
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { handler(it.newValue) }
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(name, listener) }, { component.removePropertyChangeListener(name, listener) })
  }
}
